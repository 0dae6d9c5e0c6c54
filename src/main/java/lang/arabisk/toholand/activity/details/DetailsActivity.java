/*
 * Shows a swipeable detail view of items loaded from the local database, chosen by the launching
 * intent as one category, a search inside a category, or the favorites. A favorite toggle and a
 * copy button act on whichever page the pager is showing, and the toggle writes to both the
 * database and the in-memory list so the icon stays right while swiping. The screen also records
 * one voice clip into a single private file and plays it back. The bottom area shows either a
 * remote promotional image or a horizontal category strip, depending on what the ad lookup
 * returns. A banner ad is loaded based on a stored consent flag and is shown only while the device
 * reports a network connection.
 */
package lang.arabisk.toholand.activity.details;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.io.IOException;
import java.util.List;

import lang.arabisk.toholand.R;
import lang.arabisk.toholand.activity.ActivtyItems;
import lang.arabisk.toholand.adapter.CategoryAdapter;
import lang.arabisk.toholand.adapter.DetailsAdapter;
import lang.arabisk.toholand.api.ApiService;
import lang.arabisk.toholand.data.DatabaseHelper;
import lang.arabisk.toholand.model.Ad;
import lang.arabisk.toholand.model.Category;
import lang.arabisk.toholand.model.Item;
import lang.arabisk.toholand.utils.AdsUtility;
import lang.arabisk.toholand.utils.Constant;
import lang.arabisk.toholand.utils.sFunction;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Ad frequency is counted in the static Constant.adCount, so swiping in any screen that uses it
 * moves the same counter.
 */
public class DetailsActivity extends AppCompatActivity {

    /**
     * Holds the last valid index of data rather than its size, so an empty list gives -1.
     */
    private static int TOTAL_IMAGES;
    private ViewPager viewPager;
    private DetailsAdapter mAdapter;
    private DatabaseHelper db;
    private List<Item> data;
    private ImageButton Fav, Copy, Next, Prev, btnRecord, btnPlay;
    private TextView ToolbarTitle;
    private RecyclerView recyclerViewHorizontal;
    private AdView adView;
    private List<Category> categories;
    private CategoryAdapter categoryAdapter;
    private ImageView ivAdImage;
    /**
     * mediaPlayer plays the voice recording and exists only between a play tap and its completion;
     * songPlayer is created in onCreate. Both are released in onDestroy.
     */
    private MediaPlayer mediaPlayer, songPlayer, enMedia;
    private Handler mHandler = new Handler();
    private String audioUrl, audioFilePath;
    private Handler deleteHandler = new Handler();
    /**
     * mediaRecorder being null means no recording is running, and the record button uses this to
     * decide between starting and stopping.
     */
    private int currentPosition = 0;
    private static final int REQUEST_RECORD_AUDIO_PERMISSION = 200;
    private MediaRecorder mediaRecorder;
    private SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.details_activity);

        // This must come before the ToolbarTitle.setText calls below, because it is what assigns
        // ToolbarTitle.
        setupToolbar();
        // Retrofit's enqueue is asynchronous, so the response callback cannot run until onCreate
        // has returned on the main thread, and by then ivAdImage and recyclerViewHorizontal are
        // assigned.
        loadAdsData();
        ivAdImage = findViewById(R.id.ivAdImage);
        // The consent flag in this file is read by setupAdsBasedOnConsent, so prefs has to be set
        // before that call.
        prefs = getSharedPreferences("ConsentPrefs", MODE_PRIVATE);

        db = new DatabaseHelper(this);
        db.openDataBase();
        // The intent must carry extras with a "type" string. "Normal" loads one category, "Search"
        // filters a category by "getQuery", and any other value, including "Favorites", loads the
        // favorites list.
        String type = getIntent().getExtras().getString("type");
        if (type.equals("Normal")) {
            data = db.getItemBy(getIntent().getExtras().getString("CategoryID"));
        } else if (type.equals("Search")) {
            data = db.getItemSearch(getIntent().getExtras().getString("CategoryID"), getIntent().getExtras().getString("getQuery"));
        } else {
            data = db.getFavorite();
        }
        categories = db.getCategory();
        songPlayer = new MediaPlayer();
        // Every later lookup such as data.get(viewPager.getCurrentItem()) assumes data is not
        // empty.
        TOTAL_IMAGES = data.size() - 1;
        Fav = (ImageButton) findViewById(R.id.Fav);
        Copy = (ImageButton) findViewById(R.id.Copy);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        recyclerViewHorizontal = findViewById(R.id.recyclerView_horizontal);
        btnRecord = (ImageButton) findViewById(R.id.btnRecord);
        btnPlay = (ImageButton) findViewById(R.id.btnPlay);


        // Every recording goes to this one fixed file in app-private storage, so a new recording
        // overwrites the old one.
        audioFilePath = getFilesDir().getAbsolutePath() + "/myaudio.3gp";

        btnRecord.setOnClickListener(v -> {
            // The first tap without permission only asks for it. If the user grants it,
            // onRequestPermissionsResult starts recording right away, so the user does not need to
            // tap again.
            if (ContextCompat.checkSelfPermission(
                    this, Manifest.permission.RECORD_AUDIO)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.RECORD_AUDIO},
                        REQUEST_RECORD_AUDIO_PERMISSION);
            } else {
                if (mediaRecorder == null) {
                    startRecording();
                } else {
                    stopRecording();
                }
            }
        });

        btnPlay.setOnClickListener(v -> playRecording());

        if (type.equals("Favorites")) {
            ToolbarTitle.setText(getResources().getString(R.string.nav_fav));
        } else {
            ToolbarTitle.setText(getResources().getString(R.string.app_name));
        }
        // The adapter shares the same data list, so favorite changes made in setFav are visible to
        // the pages without reloading.
        mAdapter = new DetailsAdapter(DetailsActivity.this, data);
        viewPager.setAdapter(mAdapter);
        // ItemID is used directly as a page index into data, not as a database id. For example,
        // ItemID 3 opens the fourth item in the list loaded above.
        viewPager.setCurrentItem(getIntent().getExtras().getInt("ItemID"));
        // CheckFav runs after setCurrentItem so the icon matches the starting page. The page
        // listener is added only afterwards, so this first jump does not count toward ads.
        CheckFav();
        EditPgView();
        Fav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setFav();
            }
        });

        Copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Copies the Du word of the page that is visible at the moment of the tap.
                sFunction.Copy(DetailsActivity.this, data.get(viewPager.getCurrentItem()).getDu());
                Toasty.success(getApplicationContext(), getResources().getString(R.string.copy),
                        Toast.LENGTH_LONG, true).show();
            }
        });
        adView = (AdView) findViewById(R.id.adView);


        setupAdsBasedOnConsent();
        // Setting visibility by connectivity is separate from loading the ad. The request is sent
        // either way, but the banner is only shown when a network is present.
        CheckAds();
        setupHorizontalRecyclerView();
    }


    /**
     * Picks between a plain ad request and one with the non-personalized extra, based only on the
     * stored boolean. A missing key counts as no consent.
     */
    private void setupAdsBasedOnConsent() {
        AdRequest adRequest;

        // Check consent status
        boolean consentGiven = prefs.getBoolean("ConsentGiven", false);

        if (consentGiven) {
            // Load personalized ads
            Log.d("DetailsActivity", "Loading personalized ads");
            adRequest = new AdRequest.Builder().build();
        } else {
            // Load non-personalized ads
            Log.d("DetailsActivity", "Loading non-personalized ads");

            Bundle extras = new Bundle();
            extras.putString("npa", "1"); // npa=1 means non-personalized ads

            adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();
        }

        // Load the ad request into the AdView
        adView.loadAd(adRequest);
    }

    /**
     * MediaRecorder needs its setters in this order: source, then output format, then output file
     * and encoder, then prepare and start. Changing the order makes the recorder throw an
     * exception.
     */
    private void startRecording() {
        mediaRecorder = new MediaRecorder();
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        mediaRecorder.setOutputFile(audioFilePath);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

        try {
            mediaRecorder.prepare();
            mediaRecorder.start();
            // The UI switches to the stop icon and disables play only after start succeeds, so a
            // failed prepare leaves the buttons as they were.
            btnRecord.setImageResource(R.drawable.ic_stop);
            btnPlay.setEnabled(false);
            Toasty.info(this, "Recording started...", Toast.LENGTH_SHORT, true).show();
        } catch (IOException e) {
            e.printStackTrace();
            // A recorder that failed to prepare is let go, so the next tap starts a new one.
            mediaRecorder.release();
            mediaRecorder = null;
        }
    }

    /**
     * Releasing the recorder and setting it to null is what lets the next record tap start a fresh
     * recording.
     */
    private void stopRecording() {
        mediaRecorder.stop();
        mediaRecorder.release();
        mediaRecorder = null;
        btnRecord.setImageResource(R.drawable.ic_mic);
        btnPlay.setEnabled(true); // Enable the play button
        Toasty.success(this, "Recording stopped...", Toast.LENGTH_SHORT, true).show();
    }

    /**
     * A new MediaPlayer is made for each tap and reads the single audioFilePath file.
     */
    private void playRecording() {
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(audioFilePath);
            mediaPlayer.prepare();
            mediaPlayer.start();
            Toasty.info(this, "Playing recording...", Toast.LENGTH_SHORT, true).show();
        } catch (IOException e) {
            e.printStackTrace();
            mediaPlayer.release();
            mediaPlayer = null;
            return;
        }

        // When playback finishes, the finished player is released, and the field set to null if
        // it still holds it, so it does not hold native resources between plays.
        mediaPlayer.setOnCompletionListener(mp -> {
            mp.release();
            if (mediaPlayer == mp) mediaPlayer = null;
        });

        File audioFile = new File(audioFilePath);
        if (audioFile.exists()) {
            boolean deleted = audioFile.delete();
            if (deleted) {
                Toasty.info(this, "Recording deleted after playing.", Toast.LENGTH_SHORT, true).show();
            } else {
                Toasty.error(this, "Failed to delete the recording.", Toast.LENGTH_SHORT, true).show();
            }
        }
    }

    private byte[] getRecordedAudioData() {
        // هنا يجب تحويل ملف الصوت المسجل إلى مصفوفة من البايتات
        return new byte[0];
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // This only handles the code this screen sent. The recording starts only when the first
        // result is a grant.
        if (requestCode == REQUEST_RECORD_AUDIO_PERMISSION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startRecording();
            } else {
                Toasty.info(this, "ميزة التسجيل تحتاج إلى إذن التسجيل الصوتي", Toast.LENGTH_SHORT, true).show();
            }
        }
    }


    private void setupToolbar() {
        // Full-screen mode is forced only on API 22 and below; newer versions keep the status bar.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        ToolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        ActionBar actionBar = getSupportActionBar();
        // The home arrow enabled here is handled in onOptionsItemSelected, which closes the screen
        // with a slide animation.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);

    }

    /**
     * The favorite state is a string in the item, "0" or "1", checked by regex match. Any other
     * value leaves the icon as it was.
     */
    private void CheckFav() {
        if (data.get(viewPager.getCurrentItem()).getFav().matches("0")) {
            Fav.setImageResource(R.drawable.ic_fav_outline);
        } else if (data.get(viewPager.getCurrentItem()).getFav().matches("1")) {
            Fav.setImageResource(R.drawable.ic_fav_solid);
        }
    }

    /**
     * Toggles the visible item between "0" and "1". It writes the database through a new helper,
     * closing the one before, and mirrors the change in the list so that CheckFav on later page
     * changes reads the new state. Every toggle also asks for an interstitial ad.
     */
    private void setFav() {
        db.close();
        db = new DatabaseHelper(this);
        if (data.get(viewPager.getCurrentItem()).getFav().matches("0")) {
            Fav.setImageResource(R.drawable.ic_fav_solid);
            db.UpdateFav(1, data.get(viewPager.getCurrentItem()).getId());
            data.get(viewPager.getCurrentItem()).setFav("1");
            Toasty.success(getApplicationContext(), getResources().getString(R.string.addFav),
                    Toast.LENGTH_LONG, true).show();
        } else if (data.get(viewPager.getCurrentItem()).getFav().matches("1")) {
            Fav.setImageResource(R.drawable.ic_fav_outline);
            db.UpdateFav(0, data.get(viewPager.getCurrentItem()).getId());
            data.get(viewPager.getCurrentItem()).setFav("0");
            Toasty.error(getApplicationContext(), getResources().getString(R.string.removeFav),
                    Toast.LENGTH_LONG, true).show();
        }

        AdsUtility.showInterAds(this, new AdsUtility.AdFinished() {
            @Override
            public void onAdFinished() {

            }
        });
    }

    /**
     * Sets the page-change behavior, which updates the favorite icon and counts ads, and adds a
     * transformer that scales and lifts pages based on how far they are from the center.
     */
    private void EditPgView() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                CheckFav();
                Constant.adCount++;
                // With adShow = 3, selections that push adCount to 3, 6, 9 and so on trigger an
                // interstitial. adShow must not be zero, or the modulo throws ArithmeticException.
                if (Constant.adCount % Constant.adShow == 0) {
                    AdsUtility.showInterAds(DetailsActivity.this, new AdsUtility.AdFinished() {
                        @Override
                        public void onAdFinished() {

                        }
                    });
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        viewPager.setPageMargin(100);
        viewPager.setPageTransformer(false, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(@NonNull View page, float position) {

                // The page offset is computed from the page's left edge against the scroll
                // position rather than from the position argument. Example: width 1000, padding 0,
                // scrollX 1000, page left 1500 gives transformPos 0.5.
                int pageWidth = viewPager.getMeasuredWidth() -
                        viewPager.getPaddingLeft() - viewPager.getPaddingRight();
                int pageHeight = viewPager.getHeight();
                int paddingLeft = viewPager.getPaddingLeft();
                float transformPos = (float) (page.getLeft() -
                        (viewPager.getScrollX() + paddingLeft)) / pageWidth;
                // At transformPos 0 this gives 1.8, and at ±1 it gives 0.8. The value falls as the
                // page moves away from the center until ±1, then rises again.
                page.setAlpha(Math.abs(Math.abs(transformPos) - 1) + 0.8f);
                // This uses integer division, so a height of 1200 gives -12 and a height under 100
                // gives 0, which means no lift.
                int transformOffset = -pageHeight / 100;

                if (transformPos < -1) { // [-Infinity,-1)
                    // This page is way off-screen to the left.
                    page.setScaleY(0.7f);
                    page.setTranslationY(0);
                } else if (transformPos <= 1) {
                    page.setScaleY(1f);
                    // The centered page is lifted by the full offset, and the lift shrinks
                    // linearly toward 0 at ±1. Example: offset -12 at position 0.5 gives -6.
                    page.setTranslationY(transformOffset * (1 - Math.abs(transformPos)));
                } else { // (1,+Infinity]
                    // This page is way off-screen to the right.
                    page.setTranslationY(0);
                    page.setScaleY(0.7f);
                }
            }
        });
    }


    /**
     * Asks the remote API for promotions under the app_name_ads string. If at least one comes
     * back, it shows only the first ad's image and hides the category strip. An empty list, an
     * error response or a network failure all fall back to the category strip.
     */
    private void loadAdsData() {
        ApiService apiService = new Retrofit.Builder()
                .baseUrl("https://apps-info.example/api/")
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(ApiService.class);

        apiService.getAdsByAppName(getString(R.string.app_name_ads)).enqueue(new Callback<List<Ad>>() {
            @Override
            public void onResponse(Call<List<Ad>> call, Response<List<Ad>> response) {
                // A screen closed before the answer came loads no image.
                if (isDestroyed()) return;
                if (response.isSuccessful() && response.body() != null) {
                    List<Ad> ads = response.body();
                    if (!ads.isEmpty()) {
                        recyclerViewHorizontal.setVisibility(View.GONE);
                        ivAdImage.setVisibility(View.VISIBLE);

                        Ad firstAd = ads.get(0);
                        Glide.with(DetailsActivity.this).load(firstAd.getImage()).into(ivAdImage);

                        // Tapping the image opens the ad's link in whatever app handles
                        // ACTION_VIEW for that URI.
                        ivAdImage.setOnClickListener(view -> {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(firstAd.getLink()));
                            startActivity(intent);
                        });
                    } else {
                        ivAdImage.setVisibility(View.GONE);
                        recyclerViewHorizontal.setVisibility(View.VISIBLE);
                        setupHorizontalRecyclerView();
                    }
                } else {
                    ivAdImage.setVisibility(View.GONE);
                    recyclerViewHorizontal.setVisibility(View.VISIBLE);
                    setupHorizontalRecyclerView();
                }
            }

            @Override
            public void onFailure(Call<List<Ad>> call, Throwable t) {
                ivAdImage.setVisibility(View.GONE);
                recyclerViewHorizontal.setVisibility(View.VISIBLE);
                setupHorizontalRecyclerView();
            }
        });
    }

    /**
     * Builds a horizontal list of all categories from the database. Tapping one opens ActivtyItems
     * with that category's id and name as extras.
     */
    private void setupHorizontalRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(DetailsActivity.this, LinearLayoutManager.HORIZONTAL, false);
        recyclerViewHorizontal.setLayoutManager(layoutManager);

        categoryAdapter = new CategoryAdapter(DetailsActivity.this, R.layout.item_category_horiz, categories, false);
        recyclerViewHorizontal.setAdapter(categoryAdapter);

        categoryAdapter.setOnItemClickListener((v, obj, position) -> {
            Intent intent = new Intent(DetailsActivity.this, ActivtyItems.class);
            intent.putExtra("CategoryID", obj.getId());
            intent.putExtra("CategoryName", obj.getCdef());
            startActivity(intent);
        });
    }

    /**
     * Returns true when a network is connected or still connecting, and false when there is no
     * active network.
     */
    public boolean isInternetAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    private void CheckAds() {
        if (isInternetAvailable()) {
            adView.setVisibility(View.VISIBLE);
        } else {
            adView.setVisibility(View.GONE);
        }
    }


    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Only the home arrow closes the screen, but true is returned for every item, so no menu
        // selection is passed on to other handlers.
        if (id == android.R.id.home) {
            finish();
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        songPlayer.release();
        if (mediaPlayer != null) mediaPlayer.release();
        if (mediaRecorder != null) mediaRecorder.release();
        db.close();
    }

    /**
     * Refreshes the favorite icon in case another screen changed it, and shows or hides the banner
     * if connectivity changed while the screen was in the background.
     */
    @Override
    protected void onResume() {
        super.onResume();
        CheckFav();
        CheckAds();
    }
}
