/*
 * Shows a popup whose image and text come from public fields read once in onCreateView, so values
 * assigned after the view exists never reach the screen. The root view consumes every touch, so
 * nothing beneath the popup reacts. Only the close button notifies the delegate, and nothing
 * happens if no delegate is set.
 */
package com.aldazo.quemquersermilionario.lib.popup;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldazo.quemquersermilionario.lib.R;

public class AchivementUnlockFragment extends Fragment implements View.OnClickListener, View.OnTouchListener {

    /**
     * Defaults to the first medal drawable when the caller sets no image.
     */
    @DrawableRes
    public int imageID = R.drawable.medalha_conquista_0;
    public String stringValue = "";

    public IAchivementDelegate delegate;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.popup_new_achievement, container, false);

        rootView.setOnClickListener(this);
        rootView.setOnTouchListener(this);
        rootView.findViewById(R.id.buttonClosePopup).setOnClickListener(this);

        ((ImageView)rootView.findViewById(R.id.img_conquista)).setImageResource(imageID);
        ((TextView)rootView.findViewById(R.id.textviewValue)).setText(stringValue);

        return rootView;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true swallows touches on the popup background.
        return true;
    }

    public interface IAchivementDelegate {
        void onAchivementClose();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.buttonClosePopup:
                if(delegate != null) {
                    delegate.onAchivementClose();
                }
                break;
        }
    }
}
