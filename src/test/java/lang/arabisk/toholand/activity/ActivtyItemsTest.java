/*
 * Robolectric tests of the category word list, opened for category "1" with French saved as the
 * translation language under SaveLang. The first test checks that opening leaves no cursor
 * unclosed, then drives a row's favourite, copy, share and open actions. The second filters
 * through the toolbar search and checks the intent a match produces. Favourites are read back
 * through DatabaseHelper.
 */
package lang.arabisk.toholand.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCloseGuard;
import org.robolectric.shadows.ShadowLooper;

import lang.arabisk.toholand.Host;
import lang.arabisk.toholand.R;
import lang.arabisk.toholand.activity.details.DetailsActivity;
import lang.arabisk.toholand.data.DatabaseHelper;

@RunWith(RobolectricTestRunner.class)
public class ActivtyItemsTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = Host.start();
        // ChoiceLang selects which translation the rows show, here French, so blauw appears next
        // to bleu.
        app.getSharedPreferences("SaveLang", Context.MODE_PRIVATE).edit().putString("ChoiceLang", "French").commit();
    }

    private ActivtyItems open() {
        // The checks below rely on category "1" holding three words, with blauw at position 1 and
        // groen the only one matching "gr".
        Intent intent = new Intent().putExtra("CategoryID", "1").putExtra("CategoryName", "Kleuren");
        return Robolectric.buildActivity(ActivtyItems.class, intent).setup().get();
    }

    @Test
    public void categoryWordsCanBeLikedCopiedSharedAndOpened() {
        // Close-guard errors are counted before and after opening, so a cursor left unclosed by
        // the screen would raise the count.
        long cursorsBefore = openCursors();
        ActivtyItems activity = open();
        assertEquals(cursorsBefore, openCursors());
        assertEquals("Kleuren", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        assertEquals(3, list.getAdapter().getItemCount());
        View row = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("blauw", ((TextView) row.findViewById(R.id.Text)).getText().toString());
        assertEquals("bleu", ((TextView) row.findViewById(R.id.Body)).getText().toString());

        // The favourite button toggles: the first click stores the word as a favourite, the second
        // removes it again.
        row.findViewById(R.id.Fav).performClick();
        assertEquals("blauw", new DatabaseHelper(app).getFavorite().get(0).getDu());
        row.findViewById(R.id.Fav).performClick();
        assertTrue(new DatabaseHelper(app).getFavorite().isEmpty());

        row.findViewById(R.id.Copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("blauw", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // The shared text is the word followed directly by the share_additional_text and
        // share_reminder strings, with no separator.
        row.findViewById(R.id.Share).performClick();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("blauw" + app.getString(R.string.share_additional_text) + app.getString(R.string.share_reminder),
                share.getStringExtra(Intent.EXTRA_TEXT));

        // A row in the normal list passes type Normal, the category and the row's position as
        // ItemID, here 1.
        row.performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("Normal", details.getStringExtra("type"));
        assertEquals("1", details.getStringExtra("CategoryID"));
        assertEquals(1, details.getIntExtra("ItemID", -1));
    }

    /** Cursors that are still open, as the framework's close guard counts them. */
    private static long openCursors() {
        // String.valueOf keeps a null message from failing the filter; only errors naming
        // AbstractCursor.close are counted.
        return ShadowCloseGuard.getErrors().stream().filter(e -> String.valueOf(e.getMessage()).contains("AbstractCursor.close")).count();
    }

    @Test
    public void searchShowsTheMatchesAndOpensTheirPager() {
        ActivtyItems activity = open();
        // Idling the main looper lets the toolbar menu exist before the search item is looked up.
        ShadowLooper.idleMainLooper();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();

        // Setting the query without submitting filters the list at once; the list is laid out
        // again so a holder exists at position 0.
        search.setQuery("gr", false);
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        assertEquals(1, list.getAdapter().getItemCount());
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("groen", ((TextView) row.findViewById(R.id.Text)).getText().toString());

        row.performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        // A match opened from search passes type Search, the query, and its position in the
        // filtered list, 0, not its place in the full category.
        assertEquals("Search", details.getStringExtra("type"));
        assertEquals("gr", details.getStringExtra("getQuery"));
        assertEquals(0, details.getIntExtra("ItemID", -1));

        // Clearing the query brings back all three words.
        search.setQuery("", false);
        assertEquals(3, list.getAdapter().getItemCount());
    }
}
