/*
 * Tests the favourites tab of ActivityMain against a real DatabaseHelper. It covers unliking a
 * row, which must remove it from both the list and the database, copying a word to the clipboard,
 * opening details, and the empty view. setUp opens the database before any test changes favourite
 * flags.
 */
package lang.arabisk.toholand.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import lang.arabisk.toholand.ActivityMain;
import lang.arabisk.toholand.Host;
import lang.arabisk.toholand.R;
import lang.arabisk.toholand.activity.details.DetailsActivity;
import lang.arabisk.toholand.data.DatabaseHelper;

@RunWith(RobolectricTestRunner.class)
public class FragmentFavoritesTest {
    private Application app;
    private DatabaseHelper db;

    @Before
    public void setUp() throws Exception {
        app = Host.start();
        Host.emptyBackend();
        db = new DatabaseHelper(app);
        db.openDataBase();
    }

    /**
     * Opening the main activity shows the home screen first. Selecting the favourites tab and
     * idling the looper lets the fragment transaction finish.
     */
    private ActivityMain openFavourites() {
        ActivityMain activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
        ((BottomNavigationView) activity.findViewById(R.id.nav_view)).setSelectedItemId(R.id.nav_fav);
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void favouritesCanBeUnlikedAndOpened() {
        // Flags two items as favourites. The list shows them as "kat" first and "rood" second.
        db.UpdateFav(1, "1");
        db.UpdateFav(1, "8");
        ActivityMain activity = openFavourites();
        RecyclerView list = activity.findViewById(R.id.List);
        assertEquals(View.GONE, activity.findViewById(R.id.noResult).getVisibility());
        assertEquals(2, list.getAdapter().getItemCount());
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("kat", ((TextView) first.findViewById(R.id.Text)).getText().toString());

        // Unliking the first row must shrink the adapter and the database favourites together,
        // leaving only "rood".
        first.findViewById(R.id.Fav).performClick();
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("rood", db.getFavorite().get(0).getDu());
        assertEquals(1, db.getFavorite().size());

        // The copy button puts the row's Dutch word on the clipboard.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.Copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("rood", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        ShadowLooper.idleMainLooper();
        // ItemID carries 0, the row's position in the favourites list, and not the item's database
        // id.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("Favorites", details.getStringExtra("type"));
        assertEquals(0, details.getIntExtra("ItemID", -1));
    }

    @Test
    public void withoutFavouritesTheEmptyViewShows() {
        // With no favourites flagged, the no-result view shows and the list is empty.
        ActivityMain activity = openFavourites();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.noResult).getVisibility());
        assertTrue(((RecyclerView) activity.findViewById(R.id.List)).getAdapter().getItemCount() == 0);
    }
}
