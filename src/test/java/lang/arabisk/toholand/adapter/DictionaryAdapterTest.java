/*
 * Robolectric tests of the dictionary adapter on a bare activity. list builds a RecyclerView over
 * two entries of eight strings each for a chosen language, and lays it out at a fixed size so view
 * holders exist. The tests check which string a row shows as the translation, that clicking a row
 * opens a word detail screen with the same pair, and that the filter matches either side
 * regardless of case and surrounding spaces, with an empty query restoring both entries.
 */
package lang.arabisk.toholand.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import lang.arabisk.toholand.Host;
import lang.arabisk.toholand.R;
import lang.arabisk.toholand.activities.WordDetailActivity;
import lang.arabisk.toholand.model.DictionaryItem;

@RunWith(RobolectricTestRunner.class)
public class DictionaryAdapterTest {
    /**
     * A bare activity, built once per test instance, serves as context and host for the list.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private RecyclerView list(String language) {
        DictionaryAdapter adapter = new DictionaryAdapter(activity, new ArrayList<>(Arrays.asList(
                new DictionaryItem("kat", "chat", "gato", "Katze", "gatto", "kedi", "кошка", "قطة"),
                new DictionaryItem("hond", "chien", "perro", "Hund", "cane", "köpek", "собака", "كلب"))), language);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        // Attaching the list as the activity's content lets it be measured and laid out like a
        // real screen.
        activity.setContentView(list);
        layout(list);
        return list;
    }

    private static void layout(RecyclerView list) {
        // Exact 1000 by 1000 specs leave room for both rows, so holders exist for positions 0 and
        // 1.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 1000);
    }

    private static String text(RecyclerView list, int position, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void rowsShowTheWordAndItsTranslationAndOpenTheWord() {
        RecyclerView list = list("Turkish");
        assertEquals("hond", text(list, 1, R.id.langText));
        // With Turkish chosen, row 1 shows hond with köpek, and the detail screen must show the
        // same pair.
        assertEquals("köpek", text(list, 1, R.id.translationText));

        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(WordDetailActivity.class.getName(), open.getComponent().getClassName());
        WordDetailActivity detail = Robolectric.buildActivity(WordDetailActivity.class, open).setup().get();
        assertEquals("hond", ((TextView) detail.findViewById(R.id.langWordTextView)).getText().toString());
        assertEquals("köpek", ((TextView) detail.findViewById(R.id.translationTextView)).getText().toString());
    }

    @Test
    public void aLanguageWithoutTranslationsShowsTheWordItself() {
        RecyclerView list = list("English");

        // English, a language without translations, falls back to the word itself as the
        // translation.
        assertEquals("kat", text(list, 0, R.id.translationText));
    }

    @Test
    public void filterMatchesWordOrTranslationIgnoringCaseAndAnEmptyQueryRestoresAll() throws Exception {
        RecyclerView list = list("French");
        DictionaryAdapter adapter = (DictionaryAdapter) list.getAdapter();

        // Filter results are published asynchronously, so each query is followed by a wait on the
        // item count; spaces and capitals in " KA " still match kat.
        adapter.getFilter().filter(" KA ");
        Host.waitFor(() -> adapter.getItemCount() == 1);
        layout(list);
        assertEquals("kat", text(list, 0, R.id.langText));

        adapter.getFilter().filter("Chien");
        // Chien matches the French translation of hond, so the match is checked through the word
        // shown at position 0.
        Host.waitFor(() -> adapter.getItemCount() == 1 && "hond".equals(langWordAt(list)));

        // An empty query brings both entries back.
        adapter.getFilter().filter("");
        Host.waitFor(() -> adapter.getItemCount() == 2);
    }

    /**
     * Lays the list out again first, because the filtered rows need fresh holders before position
     * 0 can be read.
     */
    private static String langWordAt(RecyclerView list) {
        layout(list);
        return text(list, 0, R.id.langText);
    }
}
