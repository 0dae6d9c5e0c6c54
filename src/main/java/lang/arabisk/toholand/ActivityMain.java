package lang.arabisk.toholand;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import lang.arabisk.toholand.fragment.FragmentCategory;
import lang.arabisk.toholand.fragment.FragmentFavorites;
import lang.arabisk.toholand.fragment.FragmentSettings;

/**
 * Hosts the categories home, the favourites and the settings behind a bottom navigation. The
 * intent's extras become the categories fragment's arguments, so a "url" extra opens the browser
 * once; a "page" extra of "settings" opens the settings first.
 */
public class ActivityMain extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        BottomNavigationView navigation = findViewById(R.id.nav_view);
        navigation.setOnItemSelectedListener(item -> {
            showPage(item.getItemId());
            return true;
        });
        if (savedInstanceState == null) {
            boolean settings = "settings".equals(getIntent().getStringExtra("page"));
            navigation.setSelectedItemId(settings ? R.id.nav_settings : R.id.nav_category);
        }
    }

    private void showPage(int itemId) {
        Fragment fragment;
        if (itemId == R.id.nav_fav) {
            fragment = new FragmentFavorites();
        } else if (itemId == R.id.nav_settings) {
            fragment = new FragmentSettings();
        } else {
            fragment = new FragmentCategory();
            fragment.setArguments(getIntent().getExtras());
            // The url is opened once; coming back to the categories does not open it again.
            getIntent().removeExtra("url");
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
    }
}
