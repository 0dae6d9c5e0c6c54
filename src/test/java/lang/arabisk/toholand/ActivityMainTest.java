package lang.arabisk.toholand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import lang.arabisk.toholand.fragment.FragmentCategory;
import lang.arabisk.toholand.fragment.FragmentFavorites;
import lang.arabisk.toholand.fragment.FragmentSettings;

@RunWith(RobolectricTestRunner.class)
public class ActivityMainTest {

    @Before
    public void setUp() throws Exception {
        // Host.start runs before any activity is built, because it registers the manifest's
        // content providers and makes Retrofit answer on the main thread.
        Host.start();
        Host.emptyBackend();
    }

    @Test
    public void navigationReachesFavouritesAndSettingsAndBack() {
        ActivityMain activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
        BottomNavigationView navigation = activity.findViewById(R.id.nav_view);
        // setup() runs onCreate without saved state, so the category item is selected and its
        // listener shows FragmentCategory.
        assertTrue(shown(activity) instanceof FragmentCategory);

        navigation.setSelectedItemId(R.id.nav_fav);
        assertTrue(shown(activity) instanceof FragmentFavorites);
        navigation.setSelectedItemId(R.id.nav_settings);
        assertTrue(shown(activity) instanceof FragmentSettings);
        navigation.setSelectedItemId(R.id.nav_category);
        assertTrue(shown(activity) instanceof FragmentCategory);
    }

    @Test
    public void urlExtraReachesTheCategoriesAndOpensTheBrowser() {
        Intent intent = new Intent().putExtra("url", "https://apps-info.example/news");
        ActivityController<ActivityMain> controller = Robolectric.buildActivity(ActivityMain.class, intent).setup();

        // ActivityMain passes the extras to FragmentCategory as arguments; only the started
        // intent's action and data are checked.
        Intent browser = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse("https://apps-info.example/news"), browser.getData());

        // Turning the screen and coming back to the categories do not open it again.
        ActivityMain turned = controller.recreate().get();
        assertTrue(shown(turned) instanceof FragmentCategory);
        BottomNavigationView navigation = turned.findViewById(R.id.nav_view);
        navigation.setSelectedItemId(R.id.nav_fav);
        navigation.setSelectedItemId(R.id.nav_category);
        assertTrue(shown(turned) instanceof FragmentCategory);
        // The re-selected categories fragment gets the intent's extras after showPage removed
        // "url", so no second browser intent may appear.
        assertNull(shadowOf(turned).getNextStartedActivity());
    }

    @Test
    public void settingsPageExtraOpensTheSettings() {
        Intent intent = new Intent().putExtra("page", "settings");
        // A "page" of "settings" makes the first creation select nav_settings instead of
        // nav_category.
        ActivityMain activity = Robolectric.buildActivity(ActivityMain.class, intent).setup().get();

        assertTrue(shown(activity) instanceof FragmentSettings);
    }

    private static Fragment shown(ActivityMain activity) {
        // commit() only schedules the replacement on the main looper; idling it lets
        // findFragmentById see the new fragment.
        ShadowLooper.idleMainLooper();
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }
}
