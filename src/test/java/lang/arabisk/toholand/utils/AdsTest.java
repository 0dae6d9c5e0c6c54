/*
 * Robolectric tests of the ad helpers. They cover three things: the interstitial cached in
 * AdsUtility's static interstitialAd field, which the test reads and clears by reflection; the
 * native ad that NativeAdManager inflates into a container; and the switch between personalised
 * and non-personalised ads that follows the consent stored through ConsentUtils. The tests tell
 * the two kinds apart by the ad texts they expect.
 */
package lang.arabisk.toholand.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicInteger;

import lang.arabisk.toholand.ActivityMain;
import lang.arabisk.toholand.Host;
import lang.arabisk.toholand.R;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        Host.start();
        Host.emptyBackend();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // set(null, null) writes the static field, clearing any interstitial left by an earlier
        // test.
        interstitial().set(null, null);
    }

    /**
     * With nothing cached, the callback runs at once (count 1) and an ad gets loaded. With an ad
     * cached, the callback waits for the looper (count 2 after idling), and a different ad
     * replaces the shown one. After the activity finishes, the callback still runs (count 3), and
     * yet another ad is cached.
     */
    @Test
    public void interstitialRunsItsCallbackOnceOnEveryPathAndShowsALoadedAdOnce() throws Exception {
        AtomicInteger finished = new AtomicInteger();

        AdsUtility.showInterAds(activity, finished::incrementAndGet);
        assertEquals(1, finished.get());
        ShadowLooper.idleMainLooper();
        Object loaded = interstitial().get(null);
        assertNotNull(loaded);

        AdsUtility.showInterAds(activity, finished::incrementAndGet);
        assertEquals(1, finished.get());
        ShadowLooper.idleMainLooper();
        assertEquals(2, finished.get());
        Object next = interstitial().get(null);
        assertNotNull(next);
        assertNotSame(loaded, next);

        // An ad that cannot show is dropped for a new one.
        activity.finish();
        AdsUtility.showInterAds(activity, finished::incrementAndGet);
        ShadowLooper.idleMainLooper();
        assertEquals(3, finished.get());
        assertNotNull(interstitial().get(null));
        assertNotSame(next, interstitial().get(null));
    }

    /**
     * Two loads into one container must leave a single child. The body, icon and media views are
     * expected GONE, as the test name says the ad lacks them.
     */
    @Test
    public void nativeAdFillsItsContainerAndHidesTheAssetsItLacks() {
        FrameLayout container = new FrameLayout(activity);
        NativeAdManager manager = new NativeAdManager(activity, activity.getString(R.string.native_ad_unit_id));

        manager.loadNativeAd(container);
        manager.loadNativeAd(container);
        ShadowLooper.idleMainLooper();

        assertEquals(1, container.getChildCount());
        NativeAdView ad = (NativeAdView) container.getChildAt(0);
        assertEquals("Test native ad (personalised)", ((TextView) ad.findViewById(R.id.ad_headline)).getText().toString());
        assertEquals("Open", ((TextView) ad.findViewById(R.id.ad_call_to_action)).getText().toString());
        assertEquals(View.GONE, ad.findViewById(R.id.ad_body).getVisibility());
        assertEquals(View.GONE, ad.findViewById(R.id.ad_app_icon).getVisibility());
        assertEquals(View.GONE, ad.findViewById(R.id.ad_media).getVisibility());
    }

    /**
     * With no consent stored, the favourites banner is expected non-personalised. Saving false
     * keeps both home ads non-personalised, and saving true makes every ad personalised.
     */
    @Test
    public void adsFollowTheStoredConsent() throws Exception {
        assertEquals("Test ad (non-personalised)", favouritesBanner());

        ConsentUtils.saveConsentStatus(activity, false);
        assertEquals("Test ad (non-personalised) / Test native ad (non-personalised)", homeAds());

        ConsentUtils.saveConsentStatus(activity, true);
        assertEquals("Test ad (personalised)", favouritesBanner());
        assertEquals("Test ad (personalised) / Test native ad (personalised)", homeAds());
    }

    /** The home banner below the categories and the native ad in the slider's place. */
    private static String homeAds() throws Exception {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        // waitFor keeps checking until the native ad's headline view exists, which setup alone
        // doesn't guarantee.
        Host.waitFor(() -> main.findViewById(R.id.ad_headline) != null);
        ViewGroup column = (ViewGroup) main.findViewById(R.id.Category).getParent();
        // The banner is taken as the last child of the view group that holds the Category view,
        // and its text as that banner's first child.
        ViewGroup banner = (ViewGroup) column.getChildAt(column.getChildCount() - 1);
        return ((TextView) banner.getChildAt(0)).getText() + " / " + ((TextView) main.findViewById(R.id.ad_headline)).getText();
    }

    /**
     * Selecting the favourites tab and idling the looper lets its content, including adView,
     * appear before the banner text is read.
     */
    private static String favouritesBanner() {
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.nav_view)).setSelectedItemId(R.id.nav_fav);
        ShadowLooper.idleMainLooper();
        return ((TextView) ((ViewGroup) main.findViewById(R.id.adView)).getChildAt(0)).getText().toString();
    }

    /**
     * Private static field, so callers pass null as the instance to get and set.
     */
    private static Field interstitial() throws NoSuchFieldException {
        Field field = AdsUtility.class.getDeclaredField("interstitialAd");
        field.setAccessible(true);
        return field;
    }
}
