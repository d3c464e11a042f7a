/*
 * Common base for the game screens, with default hooks that PerguntaActivity calls on whichever
 * fragment is current.
 */
package com.aldazo.quemquersermilionario.lib.fragments;

import android.app.Fragment;
import android.view.View;

/**
 * Base of the screens that PerguntaActivity shows in fl_gameContainer. The activity tags each
 * fragment with getNameTag() and hands it the Back key and the result of a question report.
 */
public class SuperFragment extends Fragment {

    public String getNameTag() {
        // The default tag is the simple class name, so two instances of one class share a tag
        // unless they override it, as PatamarFragment does.
        return getClass().getSimpleName();
    }

    /**
     * Looks the id up in this fragment's own view, so screens sliding in and out never see each
     * other's views.
     */
    public View findViewById(int id) {
        // getView() is set only between onCreateView and onDestroyView, so call this only while
        // the view exists.
        return getView().findViewById(id);
    }

    public String getPackageName() {
        // Works only while the fragment is attached to an activity.
        return getActivity().getPackageName();
    }

    /**
     * PerguntaActivity never finishes on Back by itself; by default the screen ignores it.
     */
    public void onBackPressed() {
    }

    /**
     * Only the question screen sends reports; other screens ignore the result.
     */
    public void reportarSucesso(boolean sucesso) {
    }
}
