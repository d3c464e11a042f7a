/*
 * Shows a page of other apps by loading one fixed web address into the screen's WebView, with no
 * WebView settings changed from their defaults.
 */
package com.aldazo.quemquersermilionario.lib;

import android.os.Bundle;
import android.webkit.WebView;

import com.aldazo.quemquersermilionario.lib.classes.SuperActivity;

public class OutrasAppsActivity extends SuperActivity
{

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_outras_apps);
        WebView webview = (WebView) findViewById(R.id.webview_apps);
        webview.loadUrl("http://www.apps-studio.example/?cat=10");
    }
}
