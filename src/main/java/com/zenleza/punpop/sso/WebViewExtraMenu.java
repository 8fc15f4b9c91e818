package com.zenleza.punpop.sso;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.HashMap;
import java.util.Map;

/**
 * Opens an extra menu's page (extra "url") in a WebView, sending the access token (extra "token")
 * as a Bearer Authorization header.
 */
public class WebViewExtraMenu extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_extra_menu_layout);

        Bundle bundle = getIntent().getExtras();
        String url = bundle.getString("url");
        String token = bundle.getString("token");

        WebView webView = (WebView) findViewById(R.id.webViewExtraMenu);
        webView.getSettings().setJavaScriptEnabled(true);
        // Links open inside this WebView rather than in a browser.
        webView.setWebViewClient(new WebViewClient());

        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + token);
        webView.loadUrl(url, headers);
    }
}
