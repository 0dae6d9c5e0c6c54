/*
 * Drives ActivityMain's home screen (FragmentCategory) under Robolectric. The tests cover the
 * greeting chosen by hour, the stored user name, category labels in the saved language, ad rows
 * inside the category grid, opening a category, counting taps toward an interstitial, the image
 * slider, and the native ad that replaces the slider. setUp resets Constant.adCount and the static
 * AdsUtility.interstitialAd field, because both are static and would otherwise carry over from
 * earlier tests. Host.atHour changes the default time zone, so tearDown restores the zone saved in
 * setUp.
 */
package lang.arabisk.toholand.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import lang.arabisk.toholand.ActivityMain;
import lang.arabisk.toholand.Host;
import lang.arabisk.toholand.R;
import lang.arabisk.toholand.activity.ActivtyItems;
import lang.arabisk.toholand.adapter.CategoryAdapter;
import lang.arabisk.toholand.data.DatabaseHelper;
import lang.arabisk.toholand.model.Category;
import lang.arabisk.toholand.utils.AdsUtility;
import lang.arabisk.toholand.utils.Constant;

@RunWith(RobolectricTestRunner.class)
public class FragmentCategoryTest {
    private Application app;
    private TimeZone zone;

    @Before
    public void setUp() throws Exception {
        app = Host.start();
        Host.emptyBackend();
        zone = TimeZone.getDefault();
        // Counting starts from zero so that the interstitial test can predict exactly which tap
        // loads the ad.
        Constant.adCount = 0;
        // The field is static, so the first null argument is ignored and the field is cleared for
        // the whole process.
        interstitial().set(null, null);
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void homeGreetsTheStoredNameAndListsCategoriesInTheSavedLanguage() {
        // Hour 19 falls in the evening band, which covers 17 to 20 according to the next test.
        Host.atHour(19);
        app.getSharedPreferences("MyAppPrefs", 0).edit().putString("first_name", "Sara").commit();
        app.getSharedPreferences("SaveLang", 0).edit().putString("ChoiceLang", "English").commit();
        ActivityMain activity = Robolectric.buildActivity(ActivityMain.class).setup().get();

        assertEquals("Good evening", text(activity.findViewById(R.id.timeGreetingTextView)));
        assertEquals("Welcome, Sara", text(activity.findViewById(R.id.userNameTextView)));
        RecyclerView grid = activity.findViewById(R.id.Category);
        View first = grid.findViewHolderForAdapterPosition(0).itemView;
        // Text holds the Dutch word and Body holds the translation in the saved language, so
        // English gives "Colours".
        assertEquals("Kleuren", text(first.findViewById(R.id.Text)));
        assertEquals("Colours", text(first.findViewById(R.id.Body)));
        // Position 4 is the ad row that follows the first four categories. The ad label is its
        // first child.
        ViewGroup adRow = (ViewGroup) grid.findViewHolderForAdapterPosition(4).itemView;
        assertEquals("Test ad (non-personalised)", text(adRow.getChildAt(0)));
    }

    @Test
    public void greetingFollowsTheHourBands() {
        // Each hour is paired with the greeting at the same index and sits at a band edge: 4 and
        // 21 give night, 5 to 11 give morning, 12 to 16 give afternoon, and 17 to 20 give evening.
        int[] hours = {4, 5, 11, 12, 16, 17, 20, 21};
        String[] greetings = {"Good night", "Good morning", "Good morning", "Good afternoon", "Good afternoon",
                "Good evening", "Good evening", "Good night"};
        for (int i = 0; i < hours.length; i++) {
            Host.atHour(hours[i]);
            ActivityMain activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
            // The message names the hour, so a failure shows which band edge broke.
            assertEquals("hour " + hours[i], greetings[i], text(activity.findViewById(R.id.timeGreetingTextView)));
        }
    }

    @Test
    public void withoutNameOrLanguageTheHomeGreetsUserInArabic() {
        // Nothing is stored for name or language, so the greeting falls back to "User" and Body
        // shows the Arabic translation.
        ActivityMain activity = Robolectric.buildActivity(ActivityMain.class).setup().get();

        assertEquals("Welcome, User", text(activity.findViewById(R.id.userNameTextView)));
        RecyclerView grid = activity.findViewById(R.id.Category);
        assertEquals("الألوان", text(grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.Body)));
    }

    @Test
    public void anAdRowFollowsEveryFourCategoriesAndEveryCategoryShows() {
        // Six stored categories give rows 0 to 3 as categories, row 4 as an ad, and rows 5 and 6
        // as categories.
        assertEquals(List.of(4), adRowsOfTheHome(6));

        DatabaseHelper db = new DatabaseHelper(app);
        for (int id = 7; id <= 9; id++) {
            // Adds categories 7 to 9 with an image path already used by an existing category. Nine
            // categories then put ads at rows 4 and 9, each after a block of four, and the ninth
            // category lands at row 10.
            db.getWritableDatabase().execSQL("INSERT INTO category (_id, img, cdu) VALUES (?, ?, ?)",
                    new Object[]{id, "images/colours.png", "Extra " + id});
        }
        assertEquals(List.of(4, 9), adRowsOfTheHome(9));
    }

    /** Opens the home, checks that it shows every category in order and returns its ad rows. */
    private List<Integer> adRowsOfTheHome(int categories) {
        ActivityMain activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
        RecyclerView grid = activity.findViewById(R.id.Category);
        List<String> shown = new ArrayList<>();
        List<Integer> ads = new ArrayList<>();
        // Walks every adapter position and splits the rows into ad positions and the category
        // texts they display.
        for (int position = 0; position < grid.getAdapter().getItemCount(); position++) {
            if (grid.getAdapter().getItemViewType(position) == CategoryAdapter.VIEW_TYPE_AD) {
                ads.add(position);
            } else {
                shown.add(text(grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.Text)));
            }
        }
        List<String> expected = new ArrayList<>();
        // The expected order comes straight from DatabaseHelper.getCategory. The grid must
        // therefore keep database order and must not drop a category next to an ad row.
        for (Category category : new DatabaseHelper(app).getCategory()) {
            expected.add(category.getCdu());
        }
        // Confirms the category count first, so that a failed insert is not mistaken for a layout
        // error.
        assertEquals(categories, expected.size());
        assertEquals(expected, shown);
        return ads;
    }

    @Test
    public void tappingACategoryOpensItsWordsAndEveryThirdTapAsksForAnInterstitial() throws Exception {
        ActivityMain activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
        RecyclerView grid = activity.findViewById(R.id.Category);

        // Position 5 is the first category after the ad row: id "5", named Familie. The field
        // stays null before taps one, two and three and is set only after the third.
        for (int tap = 1; tap <= 3; tap++) {
            assertNull("interstitial before tap " + tap, interstitial().get(null));
            grid.findViewHolderForAdapterPosition(5).itemView.performClick();
            // Lets the click's posted work run, so the started activity can be read afterward.
            ShadowLooper.idleMainLooper();
            Intent opened = shadowOf(activity).getNextStartedActivity();
            assertEquals(ActivtyItems.class.getName(), opened.getComponent().getClassName());
            assertEquals("5", opened.getStringExtra("CategoryID"));
            assertEquals("Familie", opened.getStringExtra("CategoryName"));
        }
        assertNotNull(interstitial().get(null));
    }

    @Test
    public void sliderShowsAtMostFiveOfTheBackendsImages() throws Exception {
        // Builds a JSON array of eight slide objects. Each has an image url and a link numbered 0
        // to 7.
        StringBuilder images = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            images.append(i == 0 ? "" : ",").append("{\"url\": \"https://apps-info.example/s").append(i)
                    .append(".png\", \"link\": \"https://apps-info.example/").append(i).append("\"}");
        }
        Host.serve("apps-info.example/api/slides/holand", "{\"images\": [" + images + "]}");
        ActivityMain activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
        ViewPager2 slider = activity.findViewById(R.id.viewPager);

        // The slides load asynchronously, so the test waits until the slider has received an
        // adapter.
        Host.waitFor(() -> slider.getAdapter() != null);
        assertEquals(5, slider.getAdapter().getItemCount());
        // When slides exist, the native ad container stays hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.native_ad_container).getVisibility());

        // The slider advances on its own while it shows, and stops once the home is left.
        FragmentCategory home = (FragmentCategory) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // Reads the fragment's private handler and runnable to check whether the next automatic
        // slide change is queued.
        Handler handler = ReflectionHelpers.getField(home, "sliderHandler");
        Runnable advance = ReflectionHelpers.getField(home, "sliderRunnable");
        assertTrue(handler.hasCallbacks(advance));
        ((BottomNavigationView) activity.findViewById(R.id.nav_view)).setSelectedItemId(R.id.nav_fav);
        // Switching to the favourites tab leaves the home screen, after which the queued advance
        // must have been removed.
        ShadowLooper.idleMainLooper();
        assertFalse(handler.hasCallbacks(advance));
    }

    @Test
    public void withoutSlidesTheNativeAdTakesTheSlidersPlace() throws Exception {
        ActivityMain activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
        View nativeAd = activity.findViewById(R.id.native_ad_container);

        // With no slides served, the test waits until the native ad layout has been inflated.
        Host.waitFor(() -> activity.findViewById(R.id.ad_headline) != null);
        assertEquals(View.VISIBLE, nativeAd.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.viewPager).getVisibility());
        assertEquals("Test native ad (personalised)", text(activity.findViewById(R.id.ad_headline)));
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /**
     * Gives reflective access to the private static interstitial field. Callers pass null as the
     * instance to read or write it.
     */
    private static Field interstitial() throws NoSuchFieldException {
        Field field = AdsUtility.class.getDeclaredField("interstitialAd");
        field.setAccessible(true);
        return field;
    }
}
