package com.aldazo.quemquersermilionario.lib.utils;

import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Base64;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.widget.AbsListView;
import android.widget.FrameLayout;

import com.aldazo.quemquersermilionario.lib.R;
import com.aldazo.quemquersermilionario.lib.classes.App;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

@SuppressWarnings("deprecation")
public class Utils {

    // Regex escapes for all unicode whitespace characters
    static String whitespace_chars = "\\u0009\\u000A\\u000B\\u000C\\u000D\\u0020\\u0085\\u00A0\\u1680\\u180E\\u2000\\u2001\\u2002\\u2003\\u2004\\u2005\\u2006\\u2007\\u2008\\u2009\\u200A\\u2028\\u2029\\u202F\\u205F\\u3000";
    static String whitespace_charclass = "[" + whitespace_chars + "]";

    // Constructor
    private Utils() {

    }

    public static boolean isEmpty(String str) {
        return (removeWhiteSpaces(str)).equals("");
    }

    // Devolve true se strDB estiver vazia
    public static boolean isEmptyDB(String strDB) {
        return (removeWhiteSpaces(strDB)).equals("") || strDB.equals("(null)") || strDB.equals("<null>");
    }

    public static String removeWhiteSpaces(String str) {
        return str == null ? "" : str.toString().replaceAll(whitespace_charclass, "");
    }

    public static String setToZero(String strToZero) {
        return Utils.isEmptyDB(strToZero) ? "0" : strToZero;
    }

    // Uma password válida não pode ser nula nem vazia
    public static boolean isValidPassword(String pass) {
        return !(pass == null || isEmpty(pass));
    }

    public static void iniciaTimer() {
        App.DB().insertValue("" + System.currentTimeMillis(), "tempoJogo");
    }

    private static String checkUserRecord(long newValue, String dbValue) {
        long oldValue = -1;
        try {
            oldValue = Long.parseLong(dbValue);
        } catch(Exception e) {

        }
        if(newValue < oldValue || oldValue == -1) {
            oldValue = newValue;
        }
        return oldValue + "";
    }

    public static String paraTimer() {
        String[] getValues = new String[] {
                "tempoJogo",
                "recordTempo",
                "TempoTemp-Mes" + (Calendar.getInstance().get(Calendar.MONTH) + 1),
                "TempoTemp-Semana" + Calendar.getInstance().get(Calendar.WEEK_OF_YEAR)
        };
        Bundle bundle = App.DB().getValues(getValues);
        String tempoString = bundle.getString("tempoJogo");

        long tempo = -1;
        try {
            tempo = Long.parseLong(tempoString);
        } catch (Exception e) {

        }
        if (tempo < 0) {
            return "";
        } else {
            tempo = System.currentTimeMillis() - tempo;
            String[] insertFields = new String[] {
                    "recordTempo",
                    "TempoTemp-Mes" + (Calendar.getInstance().get(Calendar.MONTH) + 1),
                    "TempoTemp-Semana" + Calendar.getInstance().get(Calendar.WEEK_OF_YEAR)
            };
            String[] insertValues = new String[] {
                checkUserRecord(tempo, bundle.getString("recordTempo")),
                checkUserRecord(tempo, bundle.getString("TempoTemp-Mes" + (Calendar.getInstance().get(Calendar.MONTH) + 1))),
                checkUserRecord(tempo, bundle.getString("TempoTemp-Semana" + Calendar.getInstance().get(Calendar.WEEK_OF_YEAR)))
            };
            App.DB().insertValues(insertFields, insertValues);
            return constroiStringTempo(tempo);
        }
    }

    public static String getTempoAtual() {
        long tempo = Long.parseLong(App.DB().getValue("tempoJogo"));
        return constroiStringTempo(System.currentTimeMillis() - tempo);
    }

    public static String getRecordTempo() {
        String recordTime = App.DB().getValue("recordTempo");
        return (recordTime.equals("") || Long.parseLong(recordTime) == -1) ? "-" : constroiStringTempo(Long
                .parseLong(recordTime));
    }

    public static String constroiStringTempo(long tempo) {
        long segundos = tempo / 1000 % 60;
        long minutos = tempo / (60 * 1000) % 60;
        long horas = tempo / (60 * 60 * 1000) % 24;
        long mili = tempo % 1000;

        String tempoStr = "";
        if (horas > 0) {
            tempoStr = horas + "h";
        }
        if (minutos > 0) {
            tempoStr += (tempoStr.equals("") ? "" : " ") + minutos + "m";
        }

        tempoStr += (tempoStr.equals("") ? "" : " ") + segundos + "s " + mili + "ms";

        return tempoStr;
    }

    public static long getRecordLong() {
        return getRecordLong(1);
    }

    public static long getRecordLong(int timespan) {
        long recordTempo = -1;
        try {
            recordTempo = Long.parseLong(App.DB().getValue("recordTempo"));
        } catch (Exception e) {

        }

        return recordTempo;
    }

    public static String converteDinheiro(String dinheiroTemp) {
        String dinheiro = "0";
        try {
            String tempDinheiro = new BigDecimal(dinheiroTemp).toPlainString();

            if (tempDinheiro.contains(".") || tempDinheiro.contains(",")) {
                int pos = tempDinheiro.indexOf(".");
                if (pos == -1) {
                    pos = tempDinheiro.indexOf(",");
                }
                tempDinheiro = tempDinheiro.substring(0, pos);
            }
            long temp = (long) Math.ceil(Long.parseLong(tempDinheiro) / 100.0) * 100;
            dinheiro = temp + "";
        } catch (Exception e) {

        }
        if (Utils.isEmptyDB(dinheiro)) {
            dinheiro = "0";
        }
        return dinheiro;
    }

    public static String normalizeMoneyString(String money) {
        String temp = money;
        if (Utils.isEmptyDB(temp)) {
            temp = "0";
        }
        // remove dots, commas and spaces
        temp = temp.replace(" ", "");
        temp = temp.replace(".", "");
        temp = temp.replace(",", "");
        // remove money symbols
        temp = temp.replace(Html.fromHtml(App.getMyString(R.string.money_symbol)).toString(), "");
        temp = temp.replace(Html.fromHtml("&euro;").toString(), "");
        temp = temp.replace("$", "");
        temp = temp.replace("\u00a3", "");
        return temp;
    }

    public static String normalizeMoneyForDisplay(String dinheiroTemp) {
        if (dinheiroTemp == null) {
            dinheiroTemp = "0";
        }
        String temp = normalizeMoneyString(dinheiroTemp);
        String valorAMostrar = "";
        int count = 0;
        // always put quote points every 3 digits
        for ( int i = temp.length() - 1; i >= 0; i-- ) {
            valorAMostrar = temp.charAt( i ) + valorAMostrar;

            if ( ++count == 3 ) {
                count = 0;
                valorAMostrar = (i>0 ? App.getMyString(R.string.money_separator) : "") + valorAMostrar;
            }
        }

        return valorAMostrar;
    }

    public static String getFormatedMoneyForDisplay(String money) {
        return App.getMyString(R.string.money_format, normalizeMoneyForDisplay(money));
    }

    public static String getDinheiroTemp() {
        String dinheiroTemp = App.DB().getValue("DinheiroTemp");
        return converteDinheiro(dinheiroTemp);
    }

    public static float DpToPx(final int dp) {
        final Resources r = App.getMyResources();

        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
    }

    public static String sha1Hash(String toHash) {
        String hash = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            byte[] bytes = toHash.getBytes("UTF-8");
            digest.update(bytes, 0, bytes.length);
            bytes = digest.digest();
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                sb.append(String.format("%02X", b));
            }
            hash = sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return hash.toLowerCase(Locale.ENGLISH);
    }

    public static String encriptaValor(String valor, String unixTimestamp, String key1, String key2, String key3,
                                       String keypair) {
        String v = "";
        try {
            valor = URLEncoder.encode(valor, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        int length = valor.length();
        int meio = length / 2;
        v = key1 + valor.substring(0, meio) + key2 + valor.substring(meio) + key3;
        return Base64.encodeToString(Utils.XOR(Utils.XOR(v, keypair), unixTimestamp).getBytes(), Base64.DEFAULT);
    }

    public static String desencriptaValor(String valor) {
        String temp = Utils.XOR(Utils.XOR(new String(Base64.decode(valor, Base64.DEFAULT),
                Charset.forName("UTF-8")), "1475289631"), "alguma coisa para mudar isto");
        temp = temp.replace("Isto \u00e9", "");
        temp = temp.replace(" meio ", "");
        temp = temp.replace("chato", "");
        try {
            temp = URLDecoder.decode(temp, "UTF-8");
        } catch (Exception e) {
        }
        return temp;
    }

    public static String XOR(String message, String key) {
        return XOR(message, key, true);
    }

    public static String XOR(String message, String key, boolean messageEncoded) {
        String str = null;
        if (message == null || key == null) {
            return null;
        }

        try {
            char[] keys = key.toCharArray();
            char[] mesg = message.toCharArray();

            int ml = mesg.length;
            int kl = keys.length;
            char[] newmsg = new char[ml];

            for (int i = 0; i < ml; i++) {
                newmsg[i] = (char) (mesg[i] ^ keys[i % kl]);
            }
            str = new String(newmsg);
        } catch (Exception e) {

        }
        return str;
    }

    public static boolean isChristmas() {
        boolean christmasSeason = false;

        Calendar now = Calendar.getInstance();
        Calendar firstDecember = Calendar.getInstance();
        Calendar firstJanuary = Calendar.getInstance();

        firstDecember.set(now.get(Calendar.YEAR), Calendar.DECEMBER, 1, 0, 0);
        firstJanuary.set(now.get(Calendar.YEAR) + 1, Calendar.JANUARY, 1, 0, 0);

        christmasSeason = now.getTimeInMillis() >= firstDecember.getTimeInMillis()
                && now.getTimeInMillis() < firstJanuary.getTimeInMillis();

        return christmasSeason;
    }

    public static boolean canGivePresent() {
        Calendar cal = Calendar.getInstance();
        String dateString = Constants.CHRISTMAS_PRESENT_DATE + cal.get(Calendar.YEAR) + cal.get(Calendar.MONTH)
                + cal.get(Calendar.DAY_OF_MONTH);
        return !App.DB().getValue(dateString).equals("1");
    }

    public static void setPresentGiven() {
        Calendar cal = Calendar.getInstance();
        String dateString = Constants.CHRISTMAS_PRESENT_DATE + cal.get(Calendar.YEAR) + cal.get(Calendar.MONTH)
                + cal.get(Calendar.DAY_OF_MONTH);
        App.DB().insertValue("1", dateString);
        LifelineManager.addExtraLifelines(1);
        App.Musica.playSoundEffect(R.raw.santa_ho_ho_ho);
    }

    public static boolean openApp(String appPackage, Context ctx) {
        boolean appOpened = false;
        if (appPackage.equals(ctx.getPackageName())) {
            return false;
        }

        PackageManager manager = ctx.getPackageManager();
        try {
            Intent i = manager.getLaunchIntentForPackage(appPackage);
            if (i == null) {
                throw new PackageManager.NameNotFoundException();
            }
            i.addCategory(Intent.CATEGORY_LAUNCHER);
            ctx.startActivity(i);
            appOpened = true;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return appOpened;
    }

    /*
     * True when accessibility is enabled and a spoken-feedback screen reader is active.
     */
    public static boolean isVoiceOverActive() {
        AccessibilityManager am = (AccessibilityManager) App.getContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
        boolean isAccessibilityEnabled_flag = am.isEnabled();
        boolean isScreenReaderActive_flag = isScreenReaderActive_pre_and_postAPI14(App.getContext());
        return isAccessibilityEnabled_flag && isScreenReaderActive_flag;

    }

    private final static String SCREENREADER_INTENT_ACTION = "android.accessibilityservice.AccessibilityService";
    private final static String SCREENREADER_INTENT_CATEGORY = "android.accessibilityservice.category.FEEDBACK_SPOKEN";

    private static boolean isScreenReaderActive_pre_and_postAPI14(Context context) {
        // Restrict to spoken feedback services
        Intent screenReaderIntent = new Intent(SCREENREADER_INTENT_ACTION);
        screenReaderIntent.addCategory(SCREENREADER_INTENT_CATEGORY);
        List<ResolveInfo> screenReaders = context.getPackageManager().queryIntentServices(screenReaderIntent, 0);
        ContentResolver cr = context.getContentResolver();
        Cursor cursor = null;
        int status = 0;
        boolean found = false;

        List<String> runningServices = new ArrayList<>();
        List<ActivityManager.RunningServiceInfo> availableServices = ((ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE)).getRunningServices(Integer.MAX_VALUE);
        for (ActivityManager.RunningServiceInfo service : availableServices) {
            runningServices.add(service.service.getPackageName());
        }
        // Only the first screen reader found is checked
        for (ResolveInfo screenReader : screenReaders) {

            cursor = cr.query(
                    Uri.parse("content://" + screenReader.serviceInfo.packageName + ".providers.StatusProvider"),
                    null, null, null, null);
            if ((cursor != null) && (cursor.moveToFirst())) {
                status = cursor.getInt(0);
                cursor.close();
                return (status == 1);
            } else {
                if (cursor != null) {
                    cursor.close();
                }
                found = runningServices.contains(screenReader.serviceInfo.packageName);
                break;
            }
        }
        return found;
    }

    public static boolean isPointInsideView(float x, float y, View view){
        int location[] = new int[2];
        view.getLocationOnScreen(location);
        int viewX = location[0];
        int viewY = location[1];

        //point is inside view bounds
        if(( x > viewX && x < (viewX + view.getWidth())) &&
                ( y > viewY && y < (viewY + view.getHeight()))) {
            return true;
        } else {
            return false;
        }
    }

    public static Point measureView(Context context, View view) {
        return measureView(context, ViewGroup.LayoutParams.WRAP_CONTENT, view);
    }

    public static Point measureView(Context context, int width, View view) {
        FrameLayout buffer = new FrameLayout(context);
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        buffer.addView(view, params);
        view.forceLayout();
        view.measure((ViewGroup.LayoutParams.WRAP_CONTENT == width) ? View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.UNSPECIFIED) : View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.UNSPECIFIED));
        Point size = new Point(view.getMeasuredWidth(), view.getMeasuredHeight());
        buffer.removeAllViews();
        return size;
    }
}
