/*
 * Popup offering lifeline packs of 150, 400 and 1000, each priced from the app database with a
 * string-resource fallback. Tapping a pack checks connectivity first, then either shows an error
 * popup or starts an in-app purchase with this fragment as listener. A successful purchase result
 * adds the reported count to the extra lifelines. The close button only runs a Runnable supplied
 * by the caller, so removing the fragment is up to whoever set it.
 */
package com.aldazo.quemquersermilionario.lib.popup;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aldazo.quemquersermilionario.lib.R;
import com.aldazo.quemquersermilionario.lib.billing.InApp;
import com.aldazo.quemquersermilionario.lib.classes.App;
import com.aldazo.quemquersermilionario.lib.interfaces.OnInAppListener;
import com.aldazo.quemquersermilionario.lib.utils.LifelineManager;
import com.aldazo.quemquersermilionario.lib.utils.TestConnection;
import com.aldazo.quemquersermilionario.lib.utils.Utils;
import com.synotor.wmanalytics.WMAnalyticsManager;

public class BuyExtraLifelinesFragment extends Fragment implements View.OnClickListener, OnInAppListener, View.OnTouchListener {

    /**
     * Set through setCallback; while null, the close button does nothing.
     */
    Runnable _callback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.popup_buy_extra_lifelines, container, false);

        ((TextView)rootView.findViewById(R.id.textviewBonusText)).setText(getString(R.string.buyExtraLifelineBonus) + " " + getString(R.string.aviso_publicidade));

        // The root view takes clicks and consumes all touches, so controls beneath the popup stay
        // inactive.
        rootView.setOnClickListener(this);
        rootView.setOnTouchListener(this);
        rootView.findViewById(R.id.buttonClosePopup).setOnClickListener(this);
        rootView.findViewById(R.id.llBuyExtralifeline1).setOnClickListener(this);
        rootView.findViewById(R.id.llBuyExtralifeline2).setOnClickListener(this);
        rootView.findViewById(R.id.llBuyExtralifeline3).setOnClickListener(this);

        // Prices are filled only after inflation, because setInAppPrice finds its text views
        // inside this root view.
        loadInApps(rootView);

        return rootView;
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.llBuyExtralifeline1:
                doButtonBuyLifelines(getString(R.string.in_app_id_150_ajudas));
                break;

            case R.id.llBuyExtralifeline2:
                doButtonBuyLifelines(getString(R.string.in_app_id_400_ajudas));
                break;

            case R.id.llBuyExtralifeline3:
                doButtonBuyLifelines(getString(R.string.in_app_id_1000_ajudas));
                break;
            case R.id.buttonClosePopup:
                if(_callback != null) {
                    _callback.run();
                }
                break;
        }
    }

    private void loadInApps(View view) {
        setInAppPrice(view, 150, R.id.textviewPackagePriceExtralifeline1, R.id.textviewQuantityExtralifeline1);
        setInAppPrice(view, 400, R.id.textviewPackagePriceExtralifeline2, R.id.textviewQuantityExtralifeline2);
        setInAppPrice(view, 1000, R.id.textviewPackagePriceExtralifeline3, R.id.textviewQuantityExtralifeline3);
    }

    private void doButtonBuyLifelines(String idProduto) {

        // ** Verifica se existe conexão **
        if(TestConnection.test() == false) {
            // --- Cria um popup ----
            PopUp.show(getActivity(), 0, 1);
            PopUp.setMensagem(getString(R.string.necessario_conexao));
            PopUp.setTextoEListenerBotao(getString(R.string.ok), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PopUp.hide();
                }
            }, 1);
        } else {
            // ** Compra ajudas **
            WMAnalyticsManager.sendEvent("PopUpExtraLifelines", "InApp", idProduto);
            // Passes this fragment, which implements OnInAppListener, along with the chosen
            // product id.
            InApp.iniciaCompra(this, idProduto);
        }
    }

    private void setInAppPrice(View view, int numAjudas, @IdRes int fieldId, @IdRes int quantityField) {
        // Builds the key by substituting the pack size, e.g. 400 gives InApp400AjudasPreco.
        String lifelinePackPrice = App.DB().getValue("InApp#&NUM&#AjudasPreco".replace("#&NUM&#", "" + numAjudas));

        if (!Utils.isEmptyDB(lifelinePackPrice)) {
            ((TextView)view.findViewById(fieldId)).setText(lifelinePackPrice);
        } else {
            // Se for null, carrega dos recursos
            int text;
            // The fallback maps 400 and 1000 to their own resources; 150 and any other size share
            // the default one.
            switch (numAjudas) {
                case 400:
                    text = R.string.ajudas_preco_right;
                    break;
                case 1000:
                    text = R.string.ajudas_preco_middle;
                    break;
                default:
                    text = R.string.ajudas_preco_left;
                    break;
            }

            ((TextView) view.findViewById(fieldId)).setText(text);
        }

        ((TextView)view.findViewById(quantityField)).setText("" + numAjudas);

    }


    /**
     * Supplies the context the purchase listener needs, which is null while the fragment is
     * detached.
     */
    @Override
    public Context getContext() {
        return getActivity();
    }



    /**
     * A failed purchase changes nothing; on success the count passed in is what gets added.
     */
    @Override
    public void onInAppComplete(boolean sucesso, int numAjudas) {
        // ----- Incrementa as ajudas extra ----
        if(sucesso) {
            LifelineManager.addExtraLifelines(numAjudas);
        }
    }

    public void setCallback(Runnable callback) {
        _callback = callback;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        return true;
    }
}
