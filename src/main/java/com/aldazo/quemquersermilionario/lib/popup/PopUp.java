/*
 * Builds and shows one centered popup with a message, a chosen number of text fields and a chosen
 * number of buttons. Everything is held in static fields, so any screen can reach the one popup.
 * Callers run show() first, which inflates the view tree and opens it in a PopupWindow. Only after
 * that do the setters and getters have a layout to work on; before it they do nothing or return
 * null or "". Fields and buttons are found by the tags "txt_N" and "btn_N", counted from 1, and
 * hide() dismisses the window and resets the open flags here and in App.
 */
package com.aldazo.quemquersermilionario.lib.popup;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.InputType;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.aldazo.quemquersermilionario.lib.R;
import com.aldazo.quemquersermilionario.lib.classes.App;

public class PopUp
{
    /**
     * Set on each show() and cleared by hide(); it must be an Activity, since show() casts it to
     * read the display width.
     */
    public static Context ctx;

    protected static PopupWindow pw;

    protected static View layout;

    /**
     * Number of delayed retries already made by retryShow(); reset to 0 each time show() falls
     * back to it.
     */
    private static int retry = 0;

    public static boolean isOpen=false;

    private static void constroiPopUp(int numCaixasTexto, int numBotoes)
    {
        // Inflated with no parent, so the tree stays detached until the PopupWindow shows it.
        layout = View.inflate(ctx, R.layout.popup_layout_base, null);
        LinearLayout ll_base = (LinearLayout) layout.findViewById(R.id.ll_popup_base);
        LinearLayout ll_extras = (LinearLayout) layout.findViewById(R.id.ll_popup_extras);
        LinearLayout ll_botoes = (LinearLayout) layout.findViewById(R.id.ll_popup_botoes);
        if(numCaixasTexto > 0)
        {
            for(int i=0; i<numCaixasTexto; i++)
            {
                // With a parent given, inflate appends the new field to ll_extras and returns the
                // parent, so the field just added is fetched by position i.
                View.inflate(ctx, R.layout.popup_layout_edittext, ll_extras);
                EditText et = (EditText) ll_extras.getChildAt(i);
                // Tags start at 1: for two fields, i=0 gets "txt_1" and i=1 gets "txt_2", which is
                // the index the getters and setters take.
                et.setTag("txt_"+(i+1));
                et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                // Every field but the last moves the keyboard on to the next one, and the last
                // closes it; with 2 fields, txt_1 gets NEXT and txt_2 gets DONE.
                if(i == numCaixasTexto-1){et.setImeOptions(EditorInfo.IME_ACTION_DONE);}else{et.setImeOptions(EditorInfo.IME_ACTION_NEXT);}
            }
        }
        else
        {
            // With no fields the empty container is dropped from the layout entirely.
            ll_base.removeView(ll_extras);
        }
        if(numBotoes > 0)
        {
            for(int i=0; i<numBotoes; i++)
            {
                View.inflate(ctx, R.layout.popup_layout_button, ll_botoes);
                Button btn = (Button) ll_botoes.getChildAt(i);
                btn.setTag("btn_"+(i+1));
                // Only the last button loses its bottom margin, so the margin acts just as spacing
                // between buttons.
                if(i == numBotoes-1)
                {
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) btn.getLayoutParams();
                    params.bottomMargin = 0;
                    btn.setLayoutParams(params);
                }
            }
        }
    }

    public static EditText getEditTextInput(int index)
    {
        EditText txt;
        // findViewWithTag yields null for an unknown tag and casting null does not throw, so a
        // missing field also returns null.
        if(layout == null){txt = null;}
        else{
            try{txt = (EditText) layout.findViewWithTag("txt_"+index);}
            catch(Exception e){txt = null;}
        }
        return txt;
    }

    public static String getTextoInput(int index)
    {
        String texto;
        if(layout == null){texto = "";}
        else{
            // An unknown index makes getText() throw on null, which the catch turns into "".
            try{texto = ((TextView) layout.findViewWithTag("txt_"+index)).getText().toString();}
            catch(Exception e){texto = "";}
        }
        return texto;
    }

    public static void setTextoInput(String texto, String hint, int index)
    {
        if(layout != null)
        {
            try
            {
                // A null hint is passed on as it is; only the text is replaced by "" when null.
                if(texto == null){texto = "";}
                ((TextView) layout.findViewWithTag("txt_"+index)).setText(texto);
                ((EditText) layout.findViewWithTag("txt_"+index)).setHint(hint);
            }
            catch(Exception e){}
        }
    }

    public static String getMensagem()
    {
        String msg;
        if(layout == null){msg = "";}
        else{
            try{msg = ((TextView) layout.findViewById(R.id.txt_popup_mensagem)).getText().toString();}
            catch(Exception e){msg = "";}
        }
        return msg;
    }

    public static void setMensagem(String mensagem)
    {
        if(layout != null)
        {
            try
            {
                if(mensagem == null){mensagem = "";}
                ((TextView) layout.findViewById(R.id.txt_popup_mensagem)).setText(mensagem);
            }
            catch(Exception e){}
        }
    }

    public static void setTextoBotao(String texto, int index)
    {
        if(layout != null)
        {
            try
            {
                if(texto == null){texto = "";}
                ((Button) layout.findViewWithTag("btn_"+index)).setText(texto);
            }
            catch(Exception e){}
        }
    }

    public static void setListenerBotao(View.OnClickListener listener, int index)
    {
        if(layout != null)
        {
            // A null listener is ignored, so this cannot clear a listener set earlier.
            if(listener != null)
            {
                try{((Button) layout.findViewWithTag("btn_"+index)).setOnClickListener(listener);}
                catch(Exception e){}
            }
        }
    }

    public static void setTextoEListenerBotao(String texto, View.OnClickListener listener, int index)
    {
        setTextoBotao(texto, index);
        setListenerBotao(listener, index);
    }

    public static void show(Context nCtx, int numCaixasTexto, int numBotoes)
    {
        ctx = nCtx;
        // Errors while building are only printed; the window is then opened only if a layout
        // exists.
        try{constroiPopUp(numCaixasTexto, numBotoes);}catch(Exception e){e.printStackTrace();}
        if(layout != null)
        {
            try
            {
                //SE PUDER CALCULAR A LARGURA DA PROPRIA TELA USAR O CODIGO
                Display display = ((Activity)ctx).getWindowManager().getDefaultDisplay();
                int width = display.getWidth()-0;

                // The window takes the full display width and the parent's height, and is
                // focusable, so the text fields can take keyboard input.
                pw = new PopupWindow(layout, width, LinearLayout.LayoutParams.MATCH_PARENT, true);
                pw.showAtLocation(layout, Gravity.CENTER, 0, 0);

                pw.update();

                isOpen=true;
                App.isPopUpShowing=true;
            }
            catch(Exception e)
            {
                // Any failure to open, including a ctx that is not an Activity, hands over to
                // retryShow() with a fresh count.
                retry=0;
                retryShow();
            }
        }
    }

    private static void retryShow()
    {
        try
        {
            //SE PUDER CALCULAR A LARGURA DA PROPRIA TELA USAR O CODIGO
            Display display = ((Activity)ctx).getWindowManager().getDefaultDisplay();
            int width = display.getWidth()-0;

            // A failed attempt may have attached the layout already; it is detached for the new one.
            if(layout.getParent() != null){((ViewGroup) layout.getParent()).removeView(layout);}
            pw = new PopupWindow(layout, width, LinearLayout.LayoutParams.MATCH_PARENT, true);
            pw.showAtLocation(layout, Gravity.CENTER, 0, 0);

            pw.update();
            isOpen=true;
            App.isPopUpShowing=true;
        }
        catch(Exception e)
        {
            // Each failure schedules one more try 100 ms later; counting the immediate first call,
            // retryShow() runs at most five times (retry 0 to 4) before it stops.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    retry+=1;
                    if(retry<5){retryShow();}
                }
            },100);
        }
    }

    public static void hide()
    {
        if(pw != null)
        {
            // layout and pw are cleared only if dismiss() succeeds, but ctx and the open flags
            // below are reset either way.
            try{pw.dismiss();layout = null;pw=null;}
            catch(Exception e){}
        }
        ctx=null;
        isOpen=false;
        App.isPopUpShowing=false;
    }
}
