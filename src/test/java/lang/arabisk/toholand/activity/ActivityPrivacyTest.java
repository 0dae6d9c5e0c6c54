/*
 * Robolectric tests of the two web screens: the privacy screen must title its toolbar and load an
 * asset page whose heading the test reads from the assets, and the generic web screen must load
 * whatever address arrives in its url extra.
 */
package lang.arabisk.toholand.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import lang.arabisk.toholand.R;

@RunWith(RobolectricTestRunner.class)
public class ActivityPrivacyTest {

    @Test
    public void privacyPageComesFromTheAssets() throws Exception {
        ActivityPrivacy activity = Robolectric.buildActivity(ActivityPrivacy.class).setup().get();

        assertEquals("Privacy policy", ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString());
        // The loaded URL comes from the WebView shadow, since no page actually renders under
        // Robolectric.
        assertEquals("file:///android_asset/privacy/index.html", shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl());
        // Reading the asset directly proves the page the screen points at exists and holds the
        // expected heading.
        try (InputStream page = activity.getAssets().open("privacy/index.html")) {
            assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("<h1>Privacy policy</h1>"));
        }
    }

    @Test
    public void webViewScreenLoadsItsUrlExtra() {
        Intent intent = new Intent().putExtra("url", "https://app.example/delete-account");
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();

        assertEquals("https://app.example/delete-account", shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl());
    }
}
