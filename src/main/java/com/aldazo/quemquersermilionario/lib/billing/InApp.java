/*
 * Wraps a shared IabHelper in static state for in-app purchases of the help packs. init sets up
 * the helper, then consumes any owned products and calls obtemDetalhesInApp, which loads product
 * details, stores each price in App.DB and finally sets isInited. The flags isInited and isIniting
 * stop setup from running twice. iniciaCompra buys at once when details are loaded; otherwise it
 * reinitialises and fetches details with the purchase chained to run after them. flagEndAsync runs
 * before and after each helper call with its exceptions swallowed, and the hosting activity must
 * pass results to activityResult.
 */
package com.aldazo.quemquersermilionario.lib.billing;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.aldazo.quemquersermilionario.lib.R;
import com.aldazo.quemquersermilionario.lib.classes.App;
import com.aldazo.quemquersermilionario.lib.interfaces.OnInAppListener;
import com.aldazo.quemquersermilionario.lib.popup.PopUp;
import com.aldazo.quemquersermilionario.lib.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class InApp {
    /**
     * The single helper, null before setUpInApp and after unbindHelper.
     */
    private static IabHelper mHelper;

    /**
     * Filled in init from the value of the resource after Utils.desencriptaValor runs on it, and
     * it must be set before the helper is built.
     */
    private static String GP_B64 = "";
    /**
     * Passed to launchPurchaseFlow; activityResult hands results to the helper, which matches them
     * against this code.
     */
    private static final int IN_APP_BILLING_CODE = 159753;
    /**
     * Order matters: the details loop indexes IN_APP_PRODUCTS and the price fields by the same
     * position as this list.
     */
    public static List<String> IN_APP_SKUS = new ArrayList<String>();

    /**
     * Null until a details query succeeds; iniciaCompra takes a non-empty list as the sign that it
     * can buy directly.
     */
    public static ArrayList<SkuDetails> IN_APP_PRODUCTS = null;

    /**
     * isIniting is set on init and cleared, with isInited set, only when a details query succeeds
     * without a chained purchase.
     */
    public static boolean isInited = false;
    public static boolean isIniting = false;

    public static void init(){
        // No-op while a setup is done or running; callers reset both flags first to force a new
        // one.
        if(!isInited && !isIniting) {
            isIniting = true;

            GP_B64 = Utils.desencriptaValor(App.getMyString(R.string.in_app_key));

            List<String> IN_APP_SKUS_TEMP = new ArrayList<String>();
            IN_APP_SKUS_TEMP.add(App.getMyString(R.string.in_app_id_150_ajudas));
            IN_APP_SKUS_TEMP.add(App.getMyString(R.string.in_app_id_400_ajudas));
            IN_APP_SKUS_TEMP.add(App.getMyString(R.string.in_app_id_1000_ajudas));

            // Built in full and then assigned in one step.
            IN_APP_SKUS = IN_APP_SKUS_TEMP;

            setUpInApp(App.getContext());
        }
    }

    private static void setUpInApp(Context ctxz){
        mHelper = new IabHelper(ctxz, GP_B64);

        mHelper.enableDebugLogging(true);

        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                // Only logs on failure; isIniting stays true, so only iniciaCompra resets the
                // flags and retries setup.
                if (!result.isSuccess()) {
                    // Oh noes, there was a problem.
                    Log.e("InApp", "Problem setting up In-app Billing: " + result);
                } else {
                    Log.e("InApp", "Sucesso");
                    // This first query lists owned purchases only, without product details.
                    boolean success = mHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
                        @Override
                        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                            try{
                                mHelper.flagEndAsync();
                            }catch(Exception e){
                                e.printStackTrace();
                            }

                            try {
                                List<Purchase> purchases = new ArrayList<Purchase>();
                                // Owned packs are collected and consumed so the same pack can be
                                // bought again.
                                for(String sku: IN_APP_SKUS){
                                    if(inventory.hasPurchase(sku)){
                                        purchases.add(inventory.getPurchase(sku));
                                    }
                                }
                                if (inventory.hasPurchase("android.test.purchased")) {
                                    purchases.add(inventory.getPurchase("android.test.purchased"));
                                }
                                if (purchases.size() > 0) {
                                    mHelper.consumeAsync(purchases, new IabHelper.OnConsumeMultiFinishedListener() {
                                        @Override
                                        public void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results) {
                                            mHelper.flagEndAsync();
                                        }
                                    });
                                }
                            }catch(Exception e){
                                e.printStackTrace();
                            }
                            try{
                                mHelper.flagEndAsync();
                            }catch(Exception e){
                                e.printStackTrace();
                            }

                            // Runs whatever the outcome of the consumption, chaining the details
                            // query.
                            obtemDetalhesInApp();
                        }
                    });

                    // isIniting is true during a normal init, so a query that fails to start is
                    // retried here only if the flags were reset meanwhile.
                    if(!success && !isIniting){
                        isInited = false;
                        isIniting = false;
                        setUpInApp(App.getContext());
                    }
                }
            }
        });
    }

    private static void obtemDetalhesInApp(){
        obtemDetalhesInApp(false, null, null);
    }

    private static void obtemDetalhesInApp(final boolean iniciaCompra, final OnInAppListener mActivity, final String sku){
        // Parsed as (!isInited && !isIniting) || mHelper == null: reinitialise when no setup is
        // done or running, or when there is no helper.
        if(!isInited && !isIniting || mHelper == null){
            isInited = false;
            isIniting = false;
            init();
        }

        try{
            mHelper.flagEndAsync();
        }catch (Exception e){
            e.printStackTrace();
        }

        // The true argument asks for product details of every id in IN_APP_SKUS.
        boolean success = mHelper.queryInventoryAsync(true, IN_APP_SKUS, new IabHelper.QueryInventoryFinishedListener() {
            @Override
            public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                try{
                    mHelper.flagEndAsync();
                }catch(Exception e){
                    e.printStackTrace();
                }

                if (result.isFailure()) {
                    // The error is shown only for a purchase the user started; a background fetch
                    // fails silently and leaves the flags unchanged.
                    if(iniciaCompra){
                        PopUp.show(mActivity.getActivity(), 0, 1);
                        PopUp.setMensagem(App.getMyString(R.string.erro_in_app_nao_disponivel));
                        PopUp.setTextoEListenerBotao(App.getMyString(R.string.ok),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        PopUp.hide();
                                    }
                                }, 1);
                    }
                } else {
                    IN_APP_PRODUCTS = new ArrayList<SkuDetails>();

                    String[] insertFields = new String[IN_APP_SKUS.size()];
                    String[] insertValues = new String[IN_APP_SKUS.size()];

                    for(int x = 0; x < IN_APP_SKUS.size(); x++){
                        IN_APP_PRODUCTS.add(inv.getSkuDetails(IN_APP_SKUS.get(x)));

                        try{
                            // The pack size is the first word of the title, or the second when the
                            // title starts with a space. For example, " 150 Ajudas" gives 150 and
                            // the field InApp150AjudasPreco with that product's price; if parsing
                            // fails, that slot stays null.
                            String[] segmentos = IN_APP_PRODUCTS.get(x).getTitle().split(" ");
                            String num = segmentos[0];
                            if(Utils.isEmpty(num)){
                                num = segmentos[1];
                            }

                            int numAjudas = Integer.parseInt(num);
                            String field = "InApp#&NUM&#AjudasPreco".replace("#&NUM&#", "" + numAjudas);

                            insertFields[x] = field;
                            insertValues[x] = IN_APP_PRODUCTS.get(x).getPrice();
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }

                    // All prices are written in one call, only when the first field name was
                    // derived and Utils.isEmptyDB reports it as not empty.
                    if(insertFields[0] != null && !Utils.isEmptyDB(insertFields[0])) {
                        App.DB().insertValues(insertFields, insertValues);
                    }

                    if(iniciaCompra){
                        iniciaCompra(mActivity, sku);
                    } else {
                        // Setup counts as finished only on a plain details fetch; with a chained
                        // purchase the flags are left as they are.
                        isInited = true;
                        isIniting = false;
                    }
                }
            }
        });
        
        // Same retry rule as in setUpInApp: skipped while isIniting is true.
        if(!success && !isIniting){
            isInited = false;
            isIniting = false;
            setUpInApp(App.getContext());
        }
    }

    public static boolean isPremium(){
        // An empty value is stored as "no" and a legacy "1" is rewritten as "sim"; only "sim"
        // returns true. For example, "1" is written as "sim" and the method returns true.
        String isP = App.DB().getValue("IsPremium");
        
        if(Utils.isEmptyDB(isP)){
            isP = "no";
            App.DB().insertValue(isP, "IsPremium");
        } else if(isP.equals("1")){
            isP = "sim";
            App.DB().insertValue(isP, "IsPremium");
        }

        return isP.equals("sim");
    }

    public static void unbindHelper(){
        if (mHelper != null) mHelper.dispose();
        // Nulling it makes the next iniciaCompra or details fetch reinitialise.
        mHelper = null;
    }

    public static void iniciaCompra(OnInAppListener act, String SKU_AD){
        // Buys directly when the helper and product list are ready; otherwise it resets and starts
        // setup if needed, then fetches details with this purchase chained.
        if(mHelper != null && IN_APP_PRODUCTS != null && IN_APP_PRODUCTS.size() != 0) {
            finalizaCompra(act, SKU_AD);
        } else{
            if(!isInited || mHelper == null) {
                isInited = false;
                isIniting = false;
                init();
            }

            obtemDetalhesInApp(true, act, SKU_AD);
        }
    }

    public static void finalizaCompra(final OnInAppListener act, final String SKU_AD){
        try{
            mHelper.flagEndAsync();
        } catch(Exception e){
            e.printStackTrace();
        }
        try{
            // The trailing empty string is the developer payload sent with the purchase.
            mHelper.launchPurchaseFlow(act.getActivity(), SKU_AD, IN_APP_BILLING_CODE,
                    new IabHelper.OnIabPurchaseFinishedListener() {

                        @Override
                        public void onIabPurchaseFinished(IabResult result, Purchase info) {
                            try{
                                mHelper.flagEndAsync();
                            }catch(Exception e){
                                e.printStackTrace();
                            }

                            // Any failure, including the user cancelling, shows the
                            // purchase-cancelled message.
                            if (result.isFailure()) {
                                // Handle error
                                Log.d("InApp", "Error purchasing: " + result);
                                PopUp.show(act.getActivity(), 0, 1);
                                PopUp.setMensagem(App.getMyString(R.string.in_app_compra_cancelada));
                                PopUp.setTextoEListenerBotao(App.getMyString(R.string.ok),
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                PopUp.hide();
                                            }
                                        }, 1);
                                return;
                            } else if (info.getSku().equals(SKU_AD)) {
                                App.DB().insertValue("sim","IsPremium");

                                // Consumed at once so the pack can be bought again; IsPremium has
                                // already been set above.
                                mHelper.consumeAsync(info, null);

                                if(act != null){
                                    int numAjudas = 0;
                                    try{
                                        // The help count is taken from the last dot segment, up to
                                        // the first underscore. For example, a.b.150_ajudas gives
                                        // 150; if parsing fails, 0 is reported.
                                        String[] segmentos = SKU_AD.split("\\.");
                                        numAjudas = Integer.parseInt(segmentos[segmentos.length - 1].split("_")[0]);
                                    }catch(Exception e){
                                        e.printStackTrace();
                                    }

                                    act.onInAppComplete(true, numAjudas);
                                }
                            }
                        }
                    },"");
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    public static boolean activityResult(int requestCode, int resultCode, Intent data){
        // Returns false when there is no helper, so the caller knows the result was not handled
        // here.
        return mHelper != null && mHelper.handleActivityResult(requestCode, resultCode, data);
    }
}
