/*
 * Opens the DatabaseHelper, lists one category's items, and rebuilds the adapter on every change
 * of the search text, switching between the category list and the search results. Each adapter
 * carries its list's mode ("Normal" or "Search") and query into its click handler. The handler
 * forwards them to DetailsActivity together with the category id and the position. onCreate,
 * showItems and the search listener share db and categoryId; openDataBase is called before the
 * first query.
 */
package lang.arabisk.toholand.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import lang.arabisk.toholand.R;
import lang.arabisk.toholand.activity.details.DetailsActivity;
import lang.arabisk.toholand.adapter.ItemsAdapter;
import lang.arabisk.toholand.data.DatabaseHelper;
import lang.arabisk.toholand.model.Item;

/**
 * The words of one category ("CategoryID", titled "CategoryName"). A search shows the matches
 * instead, and a tap opens the details pager on the same list that is shown, so "ItemID" is the
 * tapped position in it.
 */
public class ActivtyItems extends AppCompatActivity {
    private DatabaseHelper db;
    private RecyclerView recyclerView;
    private String categoryId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_items);

        // Read once and kept, because the normal list and every search are both limited to this
        // category; a missing extra leaves null.
        categoryId = getIntent().getStringExtra("CategoryID");
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar returns the toolbar only because it was set as the action bar just
        // above.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getIntent().getStringExtra("CategoryName"));

        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        db = new DatabaseHelper(this);
        db.openDataBase();
        showItems(db.getItemBy(categoryId), "Normal", null);
    }

    /**
     * Each call builds a new adapter instead of updating the data, and the click lambda captures
     * the mode and query. With query "ka", a tap at position 2 therefore sends type "Search",
     * getQuery "ka" and ItemID 2.
     */
    private void showItems(List<Item> items, String type, String query) {
        ItemsAdapter adapter = new ItemsAdapter(this, R.layout.item_items, items);
        adapter.setOnItemClickListener((view, obj, position) -> {
            Intent intent = new Intent(this, DetailsActivity.class);
            intent.putExtra("type", type);
            intent.putExtra("CategoryID", categoryId);
            intent.putExtra("getQuery", query);
            intent.putExtra("ItemID", position);
            startActivity(intent);
        });
        recyclerView.setAdapter(adapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_items, menu);
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submission to SearchView's default handling; the list
                // already follows each keystroke.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // Clearing the field restores the full category list, with a null query for later
                // taps.
                if (query.isEmpty()) {
                    showItems(db.getItemBy(categoryId), "Normal", null);
                } else {
                    showItems(db.getItemSearch(categoryId, query), "Search", query);
                }
                return true;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow finishes this screen instead of opening a parent, so the user returns to
        // whichever screen started it.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
