/*
 * Shows one of two bundled asset text files in a WebView: the user terms when the launch extra
 * "flag" equals "u", and the privacy text otherwise.
 */
package com.torrebex.videoeditor.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

import com.torrebex.videoeditor.R;

public class ShowPrivacyActivity extends AppCompatActivity {
    private WebView webView;
    private String policyName = "my_policy_privacy";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_privacy);
        webView = (WebView) findViewById(R.id.web_view);
        // Any exception, such as getExtras() returning null when the activity starts without
        // extras, falls back to the privacy file.
        try {
            if ("u".equals(getIntent().getExtras().getString("flag"))) {
                webView.loadUrl("file:///android_asset/userterms_md.txt");
            } else {
                webView.loadUrl("file:///android_asset/privacy.txt");
            }
        } catch (Exception e) {
            webView.loadUrl("file:///android_asset/privacy.txt");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
