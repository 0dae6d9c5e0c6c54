/*
 * Robolectric tests of the word pager, opened in one of three modes, with German saved as the
 * translation language. Normal takes a category and position, Search adds a query, and Favorites
 * needs only a position, so each mode pages its own list. The tests also cover the shared
 * favourite button as the page changes, copy, speech rate, recording behind the microphone
 * permission with playback, and the promo or category strip at the bottom. page looks up a pager
 * child by its word rather than by child index.
 */
package lang.arabisk.toholand.activity.details;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.Locale;

import lang.arabisk.toholand.Host;
import lang.arabisk.toholand.R;
import lang.arabisk.toholand.activity.ActivtyItems;
import lang.arabisk.toholand.data.DatabaseHelper;

@RunWith(RobolectricTestRunner.class)
public class DetailsActivityTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = Host.start();
        Host.emptyBackend();
        app.getSharedPreferences("SaveLang", Context.MODE_PRIVATE).edit().putString("ChoiceLang", "German").commit();
    }

    /**
     * The bottom tests register a promo before opening to change what this screen shows.
     */
    private DetailsActivity open(Intent intent) throws Exception {
        return Host.openWithPromo(DetailsActivity.class, intent);
    }

    /**
     * Opens the database before returning it, since UpdateFav is called on it directly.
     */
    private DatabaseHelper database() {
        DatabaseHelper db = new DatabaseHelper(app);
        db.openDataBase();
        return db;
    }

    /**
     * A Normal open of category "1" at the given position.
     */
    private static Intent normal(int itemId) {
        return new Intent().putExtra("type", "Normal").putExtra("CategoryID", "1").putExtra("ItemID", itemId);
    }

    @Test
    public void pagerShowsTheWordsWithFavouriteCopySpeakAndBack() throws Exception {
        // Going by the checks below, this marks the word on page 2 as a favourite before the
        // screen opens.
        database().UpdateFav(1, "3");
        ShadowTextToSpeech.addLanguageAvailability(new Locale("nl", "NL"));
        DetailsActivity activity = open(normal(1));
        ViewPager pager = activity.findViewById(R.id.viewPager);
        ImageButton fav = activity.findViewById(R.id.Fav);
        // ItemID 1 opens the pager on its second page, whose German side reads blau.
        assertEquals(1, pager.getCurrentItem());
        assertEquals("blau", text(page(pager, "blauw"), R.id.Body));
        assertEquals(R.drawable.ic_fav_outline, shadowOf(fav.getDrawable()).getCreatedFromResId());

        // Changing page refreshes the shared Fav button: page 2 starts solid, and clicking it
        // clears the only favourite.
        pager.setCurrentItem(2);
        assertEquals(R.drawable.ic_fav_solid, shadowOf(fav.getDrawable()).getCreatedFromResId());
        fav.performClick();
        assertEquals(R.drawable.ic_fav_outline, shadowOf(fav.getDrawable()).getCreatedFromResId());
        assertTrue(new DatabaseHelper(app).getFavorite().isEmpty());
        // On page 0 the click adds rood as the sole favourite; copy below also acts on the current
        // page.
        pager.setCurrentItem(0);
        fav.performClick();
        assertEquals("rood", new DatabaseHelper(app).getFavorite().get(0).getDu());

        activity.findViewById(R.id.Copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("rood", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // The shadow engine only speaks after onInit fires with SUCCESS.
        TextToSpeech speech = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(speech).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // Unlike Fav and Copy, the speak button sits on each page; the first press speaks at rate
        // 100, the second at 30.
        View speak = page(pager, "rood").findViewById(R.id.btnSpeak);
        speak.performClick();
        assertEquals("rood", shadowOf(speech).getLastSpokenText());
        assertEquals(100, speechRate(speech));
        speak.performClick();
        assertEquals(30, speechRate(speech));

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void searchAndFavouritesPagesIndexTheirOwnLists() throws Exception {
        // Going by the favourites check below, this makes kat the only favourite.
        database().UpdateFav(1, "8");
        Intent search = new Intent().putExtra("type", "Search").putExtra("CategoryID", "1")
                .putExtra("getQuery", "bl").putExtra("ItemID", 0);
        ViewPager pager = open(search).findViewById(R.id.viewPager);
        // Query bl leaves one word in category "1", so the search pager has a single page and
        // ItemID 0 indexes that filtered list.
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals("blauw", text(page(pager, "blauw"), R.id.Text));

        DetailsActivity favourites = open(new Intent().putExtra("type", "Favorites").putExtra("ItemID", 0));
        assertEquals("kat", text(page(favourites.findViewById(R.id.viewPager), "kat"), R.id.Text));
        // In favourites mode the toolbar title is the nav_fav string, found from the window's
        // decor view.
        assertEquals(app.getString(R.string.nav_fav), text(favourites.getWindow().getDecorView(), R.id.toolbar_title));
    }

    @Test
    public void recordAsksForTheMicrophoneThenRecordsStopsAndPlaysBack() throws Exception {
        DetailsActivity activity = open(normal(0));
        ImageButton record = activity.findViewById(R.id.btnRecord);
        View play = activity.findViewById(R.id.btnPlay);

        // Without the permission the first press only requests RECORD_AUDIO; recording starts
        // after the result callback, with request code 200, reports it granted.
        record.performClick();
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        activity.onRequestPermissionsResult(200, new String[]{Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // The recorder is read from the activity's private field; it writes myaudio.3gp into the
        // app's files directory.
        MediaRecorder recorder = ReflectionHelpers.getField(activity, "mediaRecorder");
        String file = app.getFilesDir().getAbsolutePath() + "/myaudio.3gp";
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(recorder).getState());
        assertEquals(file, shadowOf(recorder).getOutputPath());
        assertEquals(R.drawable.ic_stop, shadowOf(record.getDrawable()).getCreatedFromResId());
        assertFalse(play.isEnabled());

        // The second press stops and releases the recorder, clears the field, restores the mic
        // icon and enables play.
        record.performClick();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
        assertNull(ReflectionHelpers.getField(activity, "mediaRecorder"));
        assertEquals(R.drawable.ic_mic, shadowOf(record.getDrawable()).getCreatedFromResId());
        assertTrue(play.isEnabled());

        // Registering a 500 ms clip for the recorded file lets the shadow player prepare and start
        // it, so play reaches STARTED.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file), new ShadowMediaPlayer.MediaInfo(500, 0));
        play.performClick();
        MediaPlayer player = ReflectionHelpers.getField(activity, "mediaPlayer");
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
    }

    @Test
    public void bottomShowsTheBackendsPromoOrElseTheCategoryStrip() throws Exception {
        DetailsActivity withoutPromo = open(normal(0));
        RecyclerView strip = withoutPromo.findViewById(R.id.recyclerView_horizontal);
        assertEquals(View.VISIBLE, strip.getVisibility());
        assertEquals(View.GONE, withoutPromo.findViewById(R.id.ivAdImage).getVisibility());
        // Without a promo the strip holds six categories; position 2 opens category "3", so ids
        // here run one above the position.
        assertEquals(6, strip.getAdapter().getItemCount());
        strip.findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent items = shadowOf(withoutPromo).getNextStartedActivity();
        assertEquals(ActivtyItems.class.getName(), items.getComponent().getClassName());
        assertEquals("3", items.getStringExtra("CategoryID"));

        // Once a promo entry is served, a new screen shows the ad image and hides the strip.
        Host.serve("apps-info.example/api/appads/holand",
                "[{\"image\": \"https://apps-info.example/promo.png\", \"link\": \"https://apps-info.example/\"}]");
        DetailsActivity withPromo = open(normal(0));
        assertEquals(View.VISIBLE, withPromo.findViewById(R.id.ivAdImage).getVisibility());
        assertEquals(View.GONE, withPromo.findViewById(R.id.recyclerView_horizontal).getVisibility());

        // A screen must survive being created and destroyed at once; Host.settle lets outstanding
        // work run before the test ends.
        Robolectric.buildActivity(DetailsActivity.class, normal(0)).create().destroy();
        Host.settle();
    }

    /**
     * Reads the rate from the engine's private params bundle, where the last speech parameters are
     * kept.
     */
    private static int speechRate(TextToSpeech speech) {
        Bundle params = ReflectionHelpers.getField(speech, "mParams");
        return params.getInt(TextToSpeech.Engine.KEY_PARAM_RATE);
    }

    /**
     * Scans only the pages currently attached as children; a word with no such page fails with an
     * AssertionError naming it.
     */
    static View page(ViewPager pager, String word) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if (word.equals(text(child, R.id.Text))) {
                return child;
            }
        }
        throw new AssertionError("no page for " + word);
    }

    /**
     * Text of the view with the given id under parent; a missing id would throw a
     * NullPointerException here.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
