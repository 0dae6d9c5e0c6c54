/*
 * Shows the privacy policy page bundled in the app's assets in a WebView, under a toolbar whose
 * title comes from a string resource and whose up arrow closes the screen.
 */
package lang.arabisk.toholand.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import lang.arabisk.toholand.R;

public class ActivityPrivacy extends AppCompatActivity {
    private TextView ToolbarTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);

        setupToolbar();

        WebView webView = (WebView) findViewById(R.id.webView);
        WebSettings webSettings = webView.getSettings();
        // JavaScript is turned on for the local policy page.
        webSettings.setJavaScriptEnabled(true);
        webView.loadUrl("file:///android_asset/privacy/index.html");
        webView.setHorizontalScrollBarEnabled(false);
    }

    private void setupToolbar () {
        // Fullscreen is forced only on API 22 and below.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        ToolbarTitle = findViewById(R.id.toolbar_title);

        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);

        ToolbarTitle.setText(getResources().getString(R.string.policy));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
        }
        // Returns true for every item, so the superclass menu handling is never reached.
        return true;
    }
}
