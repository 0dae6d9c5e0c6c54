/*
 * Robolectric tests for two screens: the lesson list, which is filled from a lessons response the
 * test registers through Host, and the chat screen's toolbar title. setUp calls Host.start and
 * Host.emptyBackend before each test, so a test sees only the responses it registers itself.
 */
package lang.arabisk.toholand.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import lang.arabisk.toholand.Host;
import lang.arabisk.toholand.R;
import lang.arabisk.toholand.activity.ChatViewActivity;

@RunWith(RobolectricTestRunner.class)
public class LessonActivityTest {

    @Before
    public void setUp() throws Exception {
        Host.start();
        Host.emptyBackend();
    }

    @Test
    public void lessonsComeFromTheBackendAndOpenTheirLink() throws Exception {
        // The lessons path is registered before the activity is built, because the list is
        // requested as the activity starts up.
        Host.serve("api-host.example/api/lessons/lang/dutch", "[{\"title\": \"De or het?\", \"image\": \"\","
                + " \"link\": \"https://apps-info.example/lessons/articles\"}]");
        LessonActivity activity = Robolectric.buildActivity(LessonActivity.class).setup().get();
        RecyclerView lessons = activity.findViewById(R.id.lessons_recycler_view);

        // The adapter arrives asynchronously, so the test polls until it exists instead of reading
        // the list right after setup.
        Host.waitFor(() -> lessons.getAdapter() != null);
        // Measuring and laying out a 1000 by 1000 box creates the view holder for position 0;
        // without it the lookup below returns null.
        lessons.measure(0, 0);
        lessons.layout(0, 0, 1000, 1000);
        View row = lessons.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("De or het?", ((TextView) row.findViewById(R.id.lesson_title)).getText().toString());
        // Clicking a row should start an ACTION_VIEW intent whose data is that lesson's link.
        row.performClick();
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://apps-info.example/lessons/articles", link.getDataString());
    }

    @Test
    public void chatScreenOpensUnderItsTitle() {
        ChatViewActivity activity = Robolectric.buildActivity(ChatViewActivity.class).setup().get();

        assertEquals("Chat", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());
    }
}
