/*
 * Loads the "url" extra into the layout's WebView with JavaScript enabled. The page is loaded only
 * in onCreate, so recreating the activity loads it again from the extra.
 */
package lang.arabisk.toholand.activity;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import lang.arabisk.toholand.R;

/**
 * Shows the web page named by the "url" extra.
 */
public class WebViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        WebView webView = findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
