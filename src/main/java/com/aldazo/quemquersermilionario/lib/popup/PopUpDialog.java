/*
 * Shows one static popup with a message, a requested number of text fields tagged "txt_N" and
 * buttons tagged "btn_N", counted from 1. It appears inside a full-screen, non-cancelable Dialog
 * subclass that animates in when started. show() builds the tree and opens the dialog. The
 * accessors work only on the tree from the latest show(); before it or after hide() they do
 * nothing or return null or "", and their failures are printed rather than thrown. A failure to
 * open hands off to retryShow(), which tries again every 100 ms a bounded number of times, and
 * hide() dismisses the dialog and resets the open flags here and in App.
 */
package com.aldazo.quemquersermilionario.lib.popup;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldazo.quemquersermilionario.lib.R;
import com.aldazo.quemquersermilionario.lib.classes.App;
import com.aldazo.quemquersermilionario.lib.utils.OptAnimationLoader;

public class PopUpDialog
{
    public static Context ctx;

    /**
     * The open dialog, or null before the first show() and after a successful hide().
     */
    protected static PopDialog pw;

    protected static View layout;

    /**
     * Count of delayed retries made by retryShow(); show() resets it to 0 before the first retry.
     */
    private static int retry = 0;

    public static boolean isOpen=false;

    private static void constroiPopUp(int numCaixasTexto, int numBotoes)
    {
        // The tree is built with no parent; the dialog attaches it in PopDialog.onCreate.
        layout = View.inflate(ctx, R.layout.popup_layout_base, null);
        LinearLayout ll_base = (LinearLayout) layout.findViewById(R.id.ll_popup_base);
        LinearLayout ll_extras = (LinearLayout) layout.findViewById(R.id.ll_popup_extras);
        LinearLayout ll_botoes = (LinearLayout) layout.findViewById(R.id.ll_popup_botoes);
        if(numCaixasTexto > 0)
        {
            for(int i=0; i<numCaixasTexto; i++)
            {
                // Inflating with a parent appends the new field to ll_extras and returns the
                // parent, hence the lookup by position i.
                View.inflate(ctx, R.layout.popup_layout_edittext, ll_extras);
                EditText et = (EditText) ll_extras.getChildAt(i);
                et.setTag("txt_"+(i+1));
                et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                // With three fields, txt_1 and txt_2 get NEXT and txt_3 gets DONE, so the keyboard
                // steps through them and closes on the last.
                if(i == numCaixasTexto-1){et.setImeOptions(EditorInfo.IME_ACTION_DONE);}else{et.setImeOptions(EditorInfo.IME_ACTION_NEXT);}
            }
        }
        else
        {
            // No fields means the empty container is removed instead of left in place.
            ll_base.removeView(ll_extras);
        }
        if(numBotoes > 0)
        {
            for(int i=0; i<numBotoes; i++)
            {
                View.inflate(ctx, R.layout.popup_layout_button, ll_botoes);
                Button btn = (Button) ll_botoes.getChildAt(i);
                btn.setTag("btn_"+(i+1));
                // Zeroing only the last button's bottom margin keeps the margins as gaps between
                // buttons; the cast requires the button to sit in a LinearLayout.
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
        if(layout == null){txt = null;}
        else{
            // An unknown index gives null from findViewWithTag, which is returned as null rather
            // than thrown.
            try{txt = (EditText) layout.findViewWithTag("txt_"+index);}
            catch(Exception e){e.printStackTrace();txt = null;}
        }
        return txt;
    }

    public static String getTextoInput(int index)
    {
        String texto;
        if(layout == null){texto = "";}
        else{
            // For an unknown index getText() is called on null; the exception is printed and "" is
            // returned.
            try{texto = ((TextView) layout.findViewWithTag("txt_"+index)).getText().toString();}
            catch(Exception e){e.printStackTrace();texto = "";}
        }
        return texto;
    }

    public static void setTextoInput(String texto, String hint, int index)
    {
        if(layout != null)
        {
            try
            {
                if(texto == null){texto = "";}
                ((TextView) layout.findViewWithTag("txt_"+index)).setText(texto);
                ((EditText) layout.findViewWithTag("txt_"+index)).setHint(hint);
            }
            catch(Exception e){e.printStackTrace();}
        }
    }

    public static String getMensagem()
    {
        String msg;
        if(layout == null){msg = "";}
        else{
            try{msg = ((TextView) layout.findViewById(R.id.txt_popup_mensagem)).getText().toString();}
            catch(Exception e){e.printStackTrace();msg = "";}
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
            catch(Exception e){e.printStackTrace();}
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
            catch(Exception e){e.printStackTrace();}
        }
    }

    public static void setListenerBotao(View.OnClickListener listener, int index)
    {
        if(layout != null)
        {
            if(listener != null)
            {
                // Unlike setTextoBotao, any view carrying the tag takes the listener, with no cast
                // to Button.
                try{layout.findViewWithTag("btn_"+index).setOnClickListener(listener);}
                catch(Exception e){e.printStackTrace();}
            }
        }
    }

    /**
     * Text is applied first, then the listener; a null listener leaves the current one in place,
     * while null text becomes "".
     */
    public static void setTextoEListenerBotao(String texto, View.OnClickListener listener, int index)
    {
        setTextoBotao(texto, index);
        setListenerBotao(listener, index);
    }

    public static void show(Context nCtx, int numCaixasTexto, int numBotoes)
    {
        ctx = nCtx;
        try{constroiPopUp(numCaixasTexto, numBotoes);}catch(Exception e){e.printStackTrace();}
        if(layout != null)
        {
            try
            {
                // Constructing the dialog does not yet attach layout; show() runs onCreate, which
                // sets it as the content view.
                pw = new PopDialog(ctx, layout);
                pw.show();
                isOpen=true;
                App.isPopUpShowing=true;
            }
            catch(Exception e)
            {
                // Any exception from creating or showing the dialog falls back to retryShow() with
                // a fresh count.
                retry=0;
                retryShow();
            }
        }
    }

    private static void retryShow()
    {
        try
        {
            // A failed attempt may have attached the layout already; it is detached for the new one.
            if(layout.getParent() != null){((ViewGroup) layout.getParent()).removeView(layout);}
            pw = new PopDialog(ctx, layout);
            pw.show();
            isOpen=true;
            App.isPopUpShowing=true;
        }
        catch(Exception e)
        {
            e.printStackTrace();
            // new Handler() binds to the calling thread's Looper, so each retry runs on that
            // thread 100 ms later; with retry counting 1 to 4, retryShow() runs at most five times
            // in all.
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
            // dismiss() closes the dialog directly without going through the overridden cancel(),
            // so no exit animation plays here.
            try{pw.dismiss();layout = null;pw=null;}
            catch(Exception e){e.printStackTrace();}
        }
        ctx=null;
        isOpen=false;
        App.isPopUpShowing=false;
    }

    /**
     * Full-screen, untitled Dialog that neither the back key nor an outside touch can close; it
     * shows a prebuilt view tree, plays an entry animation on start and an exit animation before a
     * cancel takes effect.
     */
    static class PopDialog extends Dialog
    {
        private AnimationSet mModalInAnim;
        private AnimationSet mModalOutAnim;

        /**
         * The view tree to display; onCreate sets it as the content.
         */
        private View _layout;
        /**
         * The window's content frame, found in onCreate; it is null until then, which turns the
         * animations in onStart and cancel() into no-ops.
         */
        View _rootView;

        public PopDialog(Context context, View layout)
        {
            super(context, R.style.modalDialogStyle);
            // Window features must be requested before any content is set, which onCreate does
            // later.
            getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            _layout=layout;
            setCancelable(false);
            setCanceledOnTouchOutside(false);
            initAnimations(context);
        }

        @Override
        public void onCreate(Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);
            setContentView(_layout);
            // android.R.id.content is the frame holding the content view, so animating it moves
            // the whole popup.
            _rootView = getWindow().getDecorView().findViewById(android.R.id.content);
        }

        @Override
        public void onStart()
        {
            super.onStart();
            if (_rootView != null)
            {
                _rootView.startAnimation(mModalInAnim);
            }
        }

        @Override
        public void cancel()
        {
            // Does not close the dialog itself; closing waits for the exit animation's end
            // callback, and before onCreate the call has no effect.
            if (_rootView != null)
            {
                _rootView.startAnimation(mModalOutAnim);
            }
        }

        private void initAnimations(Context context)
        {
            // The casts require both animation resources to be animation sets.
            mModalInAnim = (AnimationSet) OptAnimationLoader.loadAnimation(context, R.anim.dialog_modal_in);
            mModalOutAnim = (AnimationSet) OptAnimationLoader.loadAnimation(context, R.anim.dialog_modal_out);
            mModalOutAnim.setAnimationListener(new Animation.AnimationListener()
            {
                public void onAnimationStart(Animation animation) {}

                public void onAnimationRepeat(Animation animation) {}

                public void onAnimationEnd(Animation animation)
                {
                    if(_rootView != null)
                    {
                        // super.cancel() is posted rather than called inside the animation
                        // callback, so it runs on a later pass of the view's message queue.
                        _rootView.post(new Runnable()
                        {
                            public void run()
                            {
                                // The qualified super call reaches Dialog.cancel(), skipping the
                                // override that would start the exit animation again.
                                PopDialog.super.cancel();
                            }
                        });
                    }
                }
            });
        }
    }
}
