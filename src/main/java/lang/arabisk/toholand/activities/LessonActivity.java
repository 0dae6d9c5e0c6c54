/*
 * Fetches the lesson list asynchronously through the Retrofit ApiService built by ApiClient, then
 * installs a RecyclerView adapter over the returned list. The request is sent once, from onCreate.
 * A successful reply with a body sets the adapter on the UI thread; HTTP errors and network
 * failures are only logged, so the list stays blank. The inner adapter keeps the list it was given
 * and binds each Lesson's title, link and Glide-loaded image to a row.
 */
package lang.arabisk.toholand.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

import lang.arabisk.toholand.R;
import lang.arabisk.toholand.api.ApiClient;
import lang.arabisk.toholand.api.ApiService;
import lang.arabisk.toholand.model.Lesson;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Lists the backend's lessons for R.string.lessons_lang; a tap opens the lesson's link.
 */
public class LessonActivity extends AppCompatActivity {
    private RecyclerView lessonsRecyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lesson_activity);

        lessonsRecyclerView = findViewById(R.id.lessons_recycler_view);
        // The layout manager is set before any adapter arrives, because a RecyclerView without one
        // lays out no rows.
        lessonsRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        ApiService apiService = ApiClient.getClient(this).create(ApiService.class);
        // The language name is a string resource, so resource qualifiers decide which lessons are
        // requested.
        apiService.getLessonsByLangName(getString(R.string.lessons_lang)).enqueue(new Callback<List<Lesson>>() {
            @Override
            public void onResponse(Call<List<Lesson>> call, Response<List<Lesson>> response) {
                // Only a 2xx code with a non-null body is shown; a 404, for example, is logged as
                // "Lessons not loaded: 404" and nothing reaches the screen.
                if (response.isSuccessful() && response.body() != null) {
                    List<Lesson> lessons = response.body();
                    // runOnUiThread runs at once when the callback is already on the main thread
                    // and posts otherwise, so the adapter is always set on the UI thread.
                    runOnUiThread(() -> lessonsRecyclerView.setAdapter(new LessonAdapter(lessons)));
                } else {
                    Log.e("LessonActivity", "Lessons not loaded: " + response.code());
                }
            }

            @Override
            public void onFailure(Call<List<Lesson>> call, Throwable t) {
                // Retrofit reports both connection errors and JSON conversion errors here; the
                // user sees an empty list and no retry is made.
                Log.e("LessonActivity", "Lessons not loaded", t);
            }
        });
    }

    /**
     * A non-static inner class, so rows can start activities and tie Glide to this activity.
     */
    private class LessonAdapter extends RecyclerView.Adapter<LessonAdapter.ViewHolder> {
        private final List<Lesson> lessons;

        LessonAdapter(List<Lesson> lessons) {
            this.lessons = lessons;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_lesson, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            Lesson lesson = lessons.get(position);
            holder.title.setText(lesson.getTitle());
            holder.link.setText(lesson.getLink());
            // Tying Glide to the activity cancels pending image loads when the activity is
            // destroyed.
            Glide.with(LessonActivity.this).load(lesson.getImage()).into(holder.image);
            // The listener is replaced on every bind, so a recycled row opens the lesson it now
            // shows, not the one it first showed.
            holder.itemView.setOnClickListener(v ->
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(lesson.getLink()))));
        }

        @Override
        public int getItemCount() {
            return lessons.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            final TextView title, link;
            final ImageView image;

            ViewHolder(View itemView) {
                super(itemView);
                title = itemView.findViewById(R.id.lesson_title);
                image = itemView.findViewById(R.id.lesson_image);
                link = itemView.findViewById(R.id.lesson_link);
            }
        }
    }
}
