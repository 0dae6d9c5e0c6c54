/*
 * Shows a reminder whose title and body arrive as the launching intent's "Text" and "Body" extras.
 * The user can copy or share them, hear the title through text-to-speech, and record a voice clip
 * and play it back. onCreate sets things up in order: toolbar, notification scheduling checks, an
 * async ad request, views and listeners, the speech engine, the banner ad and the category list.
 * The ad request's answer decides whether a remote promo image or the horizontal category list
 * fills the shared slot. mediaRecorder being non-null marks recording in progress, and onDestroy
 * releases the speech engine, the players and the recorder.
 */
package lang.arabisk.toholand.activity;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.speech.tts.Voice;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import lang.arabisk.toholand.ActivityMain;
import lang.arabisk.toholand.R;
import lang.arabisk.toholand.adapter.CategoryAdapter;
import lang.arabisk.toholand.api.ApiService;
import lang.arabisk.toholand.data.DatabaseHelper;
import lang.arabisk.toholand.model.Ad;
import lang.arabisk.toholand.model.Category;
import lang.arabisk.toholand.notification.ApiNotificationAlarmReceiver;
import lang.arabisk.toholand.notification.ApiNotificationScheduler;
import lang.arabisk.toholand.notification.NotificationScheduler;
import lang.arabisk.toholand.utils.AdsUtility;
import lang.arabisk.toholand.utils.Constant;
import lang.arabisk.toholand.utils.sFunction;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ActivityNotify extends AppCompatActivity {
    private Handler mHandler = new Handler();
    private TextView Text, Body, ToolbarTitle;
    /**
     * Filled from the local database in onCreate; every build of the horizontal list reads it, so
     * it must be loaded before setupHorizontalRecyclerView runs.
     */
    private List<Category> categories;
    private CategoryAdapter categoryAdapter;
    private ImageView Share, Copy, Speak;
    private DatabaseHelper db;
    private RecyclerView recyclerViewHorizontal;
    /**
     * Extras of the launching intent; Copy and Share read "Text" and "Body" from here again rather
     * than from the views.
     */
    private Bundle bundle;
    private TextToSpeech textToSpeech;
    private MediaPlayer songPlayer;
    /**
     * Becomes true only when the engine starts and accepts the locale; until then Speak presses
     * only log.
     */
    private boolean isTTSInitialized = false;
    /**
     * Flipped after each Speak press, so presses alternate between rate 1.0 and 0.3, starting at
     * 1.0.
     */
    private boolean isSlowSpeech = false;
    /**
     * The "ConsentPrefs" file, read by setupAdsBasedOnConsent, so it has to be assigned before
     * that call at the end of onCreate.
     */
    private SharedPreferences prefs;
    private ImageView ivAdImage;

    private AdView adView;

    /**
     * Request code that onRequestPermissionsResult matches to know the microphone request came
     * back.
     */
    private static final int REQUEST_RECORD_AUDIO_PERMISSION = 200;
    private ImageButton btnRecord, btnPlay;
    /**
     * Non-null only while a recording is running; the record button uses this as its start/stop
     * toggle.
     */
    private MediaRecorder mediaRecorder;
    /**
     * Player of the most recent playback; its completion listener or onDestroy releases it.
     */
    private MediaPlayer mediaPlayer;
    /**
     * One fixed file in app storage: each new recording overwrites it and playback deletes it.
     */
    private String audioFilePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notify);
        // Runs after setContentView because it looks up the toolbar views in that layout.
        setupToolbar();

        // تهيئة SharedPreferences
        prefs = getSharedPreferences("ConsentPrefs", MODE_PRIVATE);



        // جدولة الإشعارات إذا كانت مفعلة
        checkAndScheduleNotifications();

        // Load ads data
        loadAdsData();
        
        // Load Interstitial Ad for background preparation
        AdsUtility.loadInterstitialAd(this);

        Intent intent = getIntent();
        if(intent != null){
            if(intent.hasExtra("ID")) {
                String getID= intent.getStringExtra("ID");
            }
        }

        db = new DatabaseHelper(this);
        // The database is opened before getCategory reads from it further down.
        db.openDataBase();

        songPlayer = new MediaPlayer();

        Text = (TextView) findViewById(R.id.Text);
        Body = (TextView) findViewById(R.id.Body);

        Share= (ImageView) findViewById(R.id.Share);
        Copy = (ImageView) findViewById(R.id.Copy);
        Speak= (ImageView) findViewById(R.id.Speak);

        btnRecord = findViewById(R.id.btnRecord);
        btnPlay = findViewById(R.id.btnPlay);
        audioFilePath = getFilesDir().getAbsolutePath() + "/myaudio.3gp";

        recyclerViewHorizontal = (RecyclerView) findViewById(R.id.recyclerView_horizontal);

        LottieAnimationView lottieAnimation = findViewById(R.id.lottie_animation);
        // تحقق مما إذا كانت الإشعارات مجدولة
        if (!areNotificationsScheduled()) {
            Log.d("ApiNotificationWorker", "Notifications are not scheduled. Scheduling now...");
            ApiNotificationScheduler.scheduleDailyWorker(this);
        } else {
            Log.d("ApiNotificationWorker", "Notifications are already scheduled.");
        }

        // تحقق مما إذا كان العنصر موجودًا
        if (lottieAnimation != null) {
            lottieAnimation.setOnClickListener(v -> {
                // Tapping the animation closes this screen and all activities beneath it in the
                // same task.
                finishAffinity();

            });
        } else {
            Log.e("ActivityNotify", "LottieAnimationView is null");
        }

        btnRecord.setOnClickListener(v -> {
            // Without microphone permission the press only asks for it; a grant then starts
            // recording from onRequestPermissionsResult.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO},
                        REQUEST_RECORD_AUDIO_PERMISSION);
            } else {
                // A null recorder means idle, so this press starts recording; otherwise the
                // running recording is stopped.
                if (mediaRecorder == null) {
                    startRecording();
                } else {
                    stopRecording();
                }
            }
        });
        // Categories are loaded here, before the list is first built at the end of onCreate.
        categories=db.getCategory();
        btnPlay.setOnClickListener(v -> playRecording());

        ivAdImage = findViewById(R.id.ivAdImage);

        // Engine start-up is asynchronous and reports through onInit.
        textToSpeech = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {
                    String language = getResources().getString(R.string.locale_language);
                    String country=getResources().getString(R.string.locale_country);
                    // Language and country come from string resources, so each resource set
                    // decides the spoken locale.
                    Locale locale = new Locale(language,country);

                    int result = textToSpeech.setLanguage(locale);

                    if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                        Log.e("TextToSpeech", "اللغة غير مدعومة أو البيانات مفقودة");
                    } else {
                        isTTSInitialized = true;

                        // استرجاع الصوت المحفوظ من SharedPreferences
                        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(ActivityNotify.this);
                        String savedVoiceName = sharedPreferences.getString("selected_voice", null);

                        // The voice name is stored under "selected_voice" in the default
                        // preferences; if no installed voice matches it, the engine keeps its
                        // default voice.
                        if (savedVoiceName != null) {
                            // البحث عن الصوت بناءً على الاسم المحفوظ
                            for (Voice voice : textToSpeech.getVoices()) {
                                if (voice.getName().equals(savedVoiceName)) {
                                    textToSpeech.setVoice(voice);
                                    Log.i("TextToSpeech", "تم تعيين الصوت المحفوظ: " + savedVoiceName);
                                    break;
                                }
                            }
                        } else {
                            Log.i("TextToSpeech", "لا يوجد صوت محفوظ.");
                        }
                    }
                } else {
                    Log.e("TextToSpeech", "فشل في التهيئة");
                }
            }
        });
        Intent i = getIntent();
        bundle = i.getExtras();
        // Without extras the two views keep their layout text.
        if (bundle != null) {
            Text.setText(bundle.getString("Text"));
            Body.setText(bundle.getString("Body"));
        }

        Copy.setOnClickListener(view -> {
            // Title and body are joined with no separator, e.g. "Hello" and "World" copy as
            // "HelloWorld".
            sFunction.Copy(ActivityNotify.this, bundle.getString("Text") + bundle.getString("Body"));
            Toasty.success(getApplicationContext(), getResources().getString(R.string.copy), Toast.LENGTH_LONG,true).show();
        });

        Share.setOnClickListener(view -> {
            // Three lines: the share prefix string, then the title, then the body.
            String shareMessage = getString(R.string.share_reminder) + "\n" + bundle.getString("Text") + "\n" + bundle.getString("Body");
            sFunction.Share(ActivityNotify.this,shareMessage);
        });

        Speak.setOnClickListener(view -> {
            if (isTTSInitialized) {
                // Only the title view is spoken; the body is not read aloud.
                String text = Text.getText().toString();

                // ضبط سرعة الكلام
                textToSpeech.setSpeechRate(isSlowSpeech ? 0.3f : 1.0f);

                // تسجيل OnUtteranceProgressListener
                textToSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                    @Override
                    public void onStart(String utteranceId) {
                    }

                    @Override
                    public void onDone(String utteranceId) {
                            // تمت القراءة بالكامل؛ عرض الإعلان على الخيط الرئيسي
                            Constant.adCount++;
                            // adCount grows by 1 each time, so an interstitial is requested after
                            // every second finished utterance.
                            if (Constant.adCount % 2 == 0) {

                                // Progress callbacks arrive on a background thread, so showing the
                                // interstitial is posted to the main looper.
                                new Handler(Looper.getMainLooper()).post(() -> {
                                    AdsUtility.showInterAds(ActivityNotify.this, new AdsUtility.AdFinished() {
                                         @Override
                                         public void onAdFinished() {
                                         }
                                     });
                                });
                            }
                    }

                    @Override
                    public void onError(String utteranceId) {
                        Log.e("TextToSpeech", "حدث خطأ أثناء النطق");
                    }
                });

                // إعداد Map لإرسال المعرف
                HashMap<String, String> map = new HashMap<>();
                // Giving the utterance an id is what makes the engine report it to the progress
                // listener; every press uses the same id.
                map.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "TTS_FINISHED");
                // QUEUE_FLUSH drops any speech still playing, so a quick second press restarts at
                // the new rate instead of queueing.
                textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, map);

                // The flip comes after speak, so the rate set above applies to this press and the
                // opposite rate to the next.
                isSlowSpeech = !isSlowSpeech; // تبديل بين السرعة العادية والبطيئة
            } else {
                Log.e("TextToSpeech", "TextToSpeech لم يتم تهيئته بعد");
            }
        });
        adView = findViewById(R.id.adView);

        // adView must already be found, since the ad request loads into it.
        setupAdsBasedOnConsent();
        // Only shows or hides the banner by connectivity; onResume repeats this check.
        CheckAds();
        // The list is built now; the ad callback may later hide it or build it again.
        setupHorizontalRecyclerView();
    }

    /**
     * Acts only when "notifications_enabled" is true in the default preferences, which it is not
     * when the key is absent. It first stores a 16-minute default interval if none exists, so the
     * scheduler and the interval dialog both find a value. It then schedules only when
     * NotificationScheduler reports that nothing is scheduled yet.
     */
    private void checkAndScheduleNotifications() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        boolean areNotificationsEnabled = sharedPreferences.getBoolean("notifications_enabled", false);

        if (areNotificationsEnabled) {
            Log.d("NotificationScheduler2", "الإشعارات مفعلة. التحقق من حالة الجدولة...");

            // تحقق مما إذا كان الفاصل الزمني مخزنًا
            int savedInterval = sharedPreferences.getInt("notification_interval", -1);

            // -1 is the marker for a missing key, since getInt needs a fallback.
            if (savedInterval == -1) {
                // إذا كان الفاصل الزمني غير موجود، قم بتعيين القيمة الافتراضية 16 دقيقة
                SharedPreferences.Editor editor = sharedPreferences.edit();
                savedInterval = 16;
                editor.putInt("notification_interval", 16); // تعيين الفاصل الزمني الافتراضي
                editor.apply();
                Log.d("NotificationScheduler2", "تم تعيين الفاصل الزمني الافتراضي إلى: 16 دقيقة.");
            }

            // تحقق مما إذا كانت الإشعارات مجدولة
            boolean isNotificationScheduled = NotificationScheduler.isNotificationScheduled(this);
            if (!isNotificationScheduled) {
                // جدولة الإشعارات إذا لم تكن مجدولة مسبقًا
                Log.d("NotificationScheduler2", "الإشعارات غير مجدولة. جاري الجدولة الآن...");
                NotificationScheduler.scheduleOrCancelNotification(this, true);
                Log.d("NotificationScheduler2", "تم جدولة الإشعارات بفاصل زمني: " + savedInterval + " دقيقة.");
            } else {
                Log.d("NotificationScheduler2", "الإشعارات مجدولة بالفعل. لا حاجة للجدولة.");
            }
        } else {
            Log.d("NotificationScheduler2", "الإشعارات غير مفعلة. لن يتم تنفيذ أي إجراء.");
        }
    }


    /**
     * FLAG_NO_CREATE makes getBroadcast return null instead of creating the PendingIntent, so this
     * only tests for one. It finds it only if request code 0 and the receiver intent match the
     * ones used when the alarm was scheduled.
     */
    private boolean areNotificationsScheduled() {
        // تحقق مما إذا كان PendingIntent موجود
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                this,
                0,
                new Intent(this, ApiNotificationAlarmReceiver.class),
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE
        );
        return pendingIntent != null; // إذا كان موجودًا، فمعناه أن الإشعار مجدول
    }



    /**
     * Offers the intervals as a single-choice dialog. The position the user picks indexes into
     * intervals, so the string array must list its names in that same order. The choice is stored
     * only when the positive button is pressed, and notifications are then rescheduled.
     */
    private void showIntervalOptionsDialog() {
        String[] intervalsNames = getResources().getStringArray(R.array.notification_intervals);
        int[] intervals = {16, 30, 60, 120}; // القيم المقابلة بالدقائق
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // A stored value outside 16, 30, 60 and 120 matches no entry, so the first entry is
        // preselected.
        int currentInterval = preferences.getInt("notification_interval", 16);

        int selectedIndex = 0; // الفهرس المتوقع
        for (int i = 0; i < intervals.length; i++) {
            if (intervals[i] == currentInterval) {
                selectedIndex = i;
                break;
            }
        }

        // A one-element array lets the anonymous click listener change the selection.
        final int[] selectedInterval = {selectedIndex};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.choose_interval_title));
        builder.setSingleChoiceItems(intervalsNames, selectedInterval[0], new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                selectedInterval[0] = which;
            }
        });

        builder.setPositiveButton("حفظ", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SharedPreferences.Editor editor = preferences.edit();
                // E.g. picking the third row gives index 2 and stores 60 minutes.
                editor.putInt("notification_interval", intervals[selectedInterval[0]]);
                editor.apply();
                NotificationScheduler.scheduleOrCancelNotification(ActivityNotify.this, true);
            }
        });

        builder.setNegativeButton("إلغاء", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.create().show();
    }


    /**
     * Fetches ads for this app's name from a remote API. A non-empty list puts the first ad's
     * image in place of the category list, and tapping it opens the ad's link. An empty list, a
     * non-success response, a null body or a failed request all show the category list instead.
     */
    private void loadAdsData() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://apps-info.example/api/")
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        ApiService apiService = retrofit.create(ApiService.class);
        Call<List<Ad>> call = apiService.getAdsByAppName(getString(R.string.app_name_ads));
        call.enqueue(new Callback<List<Ad>>() {
            @Override
            public void onResponse(Call<List<Ad>> call, Response<List<Ad>> response) {
                // A screen closed before the answer came loads no image.
                if (isDestroyed()) return;
                if (response.isSuccessful() && response.body() != null) {
                    List<Ad> ads = response.body();
                    if (!ads.isEmpty()) {
                        recyclerViewHorizontal.setVisibility(View.GONE);
                        ivAdImage.setVisibility(View.VISIBLE);
                        // Only the first ad in the list is shown; the others are ignored.
                        Ad ad = ads.get(0);
                        Glide.with(ActivityNotify.this)
                                .load(ad.getImage())
                                .into(ivAdImage);
                        ivAdImage.setOnClickListener(v -> {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ad.getLink()));
                            startActivity(intent);
                        });
                    } else {
                        ivAdImage.setVisibility(View.GONE);
                        recyclerViewHorizontal.setVisibility(View.VISIBLE);
                        // Builds a fresh adapter and layout manager again over the list set up in
                        // onCreate.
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
                // Network failure falls back to the same category list as an empty answer.
                setupHorizontalRecyclerView();
            }
        });
    }

    /**
     * The "ConsentGiven" key defaults to true, so personalized ads load when no choice has been
     * stored. Otherwise the "npa" = "1" network extra asks AdMob for non-personalized ads.
     */
    private void setupAdsBasedOnConsent() {
        AdRequest adRequest;
        if (prefs.getBoolean("ConsentGiven", true)) {
            Log.d("DetailsActivity", "Loading personalized ads");
            adRequest = new AdRequest.Builder().build();
        } else {
            Log.d("DetailsActivity", "Loading non-personalized ads");
            Bundle extras = new Bundle();
            extras.putString("npa", "1");

            adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();
        }
        // The ad loads whatever the banner's visibility; CheckAds only decides whether it is
        // shown.
        adView.loadAd(adRequest);
    }



    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_RECORD_AUDIO_PERMISSION) {
            // An empty result array counts as a denial, the same as a refusal.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startRecording();
            } else { Toasty.info(ActivityNotify.this, "ميزة التسجيل تحتاج إلى إذن التسجيل الصوتي", Toast.LENGTH_SHORT,true).show();}
        }
    }

    private void setupToolbar() {
        // Fullscreen is forced only on API 22 and below.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        ToolbarTitle = findViewById(R.id.toolbar_title);
        ImageView toolbarSettings = (ImageView) findViewById(R.id.toolbar_settings);

        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null ) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }

        ToolbarTitle.setText(getResources().getString(R.string.noti));

        // Set click listener on settings gear
        toolbarSettings.setOnClickListener(v -> {
            showIntervalOptionsDialog();
        });

    }

    /**
     * Also counts a network that is still connecting as available.
     */
    public boolean isInternetAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }


    /**
     * Visibility only; loading the ad happens in setupAdsBasedOnConsent.
     */
    private void CheckAds() {
        if(isInternetAvailable()){
            adView.setVisibility(View.VISIBLE);
        }else {
            adView.setVisibility(View.GONE);
        }

    }
    @Override
    public void onResume(){
        super.onResume();
        CheckAds();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (textToSpeech != null) {
            // Stopping first cuts off any utterance in progress before the engine is shut down.
            textToSpeech.stop();
            textToSpeech.shutdown();
        }

        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        songPlayer.release();
        if (mediaRecorder != null) {
            mediaRecorder.release();
            mediaRecorder = null;
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(getApplicationContext(), ActivityMain.class);
        startActivity(intent);
        finish();
    }

    /**
     * Each call creates a new layout manager and adapter over categories, so it needs categories
     * loaded first.
     */
    private void setupHorizontalRecyclerView() {
        recyclerViewHorizontal.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        categoryAdapter = new CategoryAdapter(this, R.layout.item_category_horiz, categories, false);
        recyclerViewHorizontal.setAdapter(categoryAdapter);

        // إضافة الحدث لفتح ActivtyItems
        categoryAdapter.setOnItemClickListener((view, category, position) -> {

            Intent intent = new Intent(ActivityNotify.this, ActivtyItems.class);
            // The items screen receives the category's id and its getCdef value under "CategoryID"
            // and "CategoryName".
            intent.putExtra("CategoryID", category.getId());


            intent.putExtra("CategoryName", category.getCdef());
            startActivity(intent);
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar up arrow behaves like Back, plus a slide animation applied after finish.
        if (id == android.R.id.home) {
            Intent intent = new Intent(getApplicationContext(), ActivityMain.class);
            startActivity(intent);
            finish();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * The recorder setters run in the order MediaRecorder requires: source, then output format,
     * file and encoder, then prepare and start. While recording, the play button is disabled so
     * the file being written is not played.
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
            btnRecord.setImageResource(R.drawable.ic_stop); // Change to stop icon
            btnPlay.setEnabled(false);
            Toasty.info(this, "Recording started...", Toast.LENGTH_SHORT, true).show();
        } catch (IOException e) {
            e.printStackTrace();
            // A recorder that failed to prepare is let go, so the next press starts a new one.
            mediaRecorder.release();
            mediaRecorder = null;
        }
    }

    private void stopRecording() {
        // Stop comes before release; setting the field to null returns the record button to its
        // start state.
        mediaRecorder.stop();
        mediaRecorder.release();
        mediaRecorder = null;
        btnRecord.setImageResource(R.drawable.ic_record_voice); // Change back to record icon
        btnPlay.setEnabled(true);
        Toasty.success(this, "Recording stopped...", Toast.LENGTH_SHORT, true).show();
    }

    /**
     * The recording file is deleted right after playback starts; a second press finds no file and
     * playback fails, which is reported.
     */
    private void playRecording() {
        // Each press makes a new player; one that is still playing is left to its own completion
        // listener.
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
            Toasty.error(this, "Failed to play the recording.", Toast.LENGTH_SHORT, true).show();
            return;
        }

        // Releases the finished player when playback ends, even when a later press has replaced it
        // in the field; onDestroy also releases it if the screen closes first.
        mediaPlayer.setOnCompletionListener(mp -> {
            mp.release();
            if (mediaPlayer == mp) mediaPlayer = null;
        });

        // Delete the recording file after playing
        File audioFile = new File(audioFilePath);
        // Deletion is tried only when the file exists, so a missing file is reported as a failed
        // delete as well.
        if (audioFile.exists() && audioFile.delete()) {
            Toasty.info(this, "Recording deleted after playing.", Toast.LENGTH_SHORT, true).show();
        } else {
            Toasty.error(this, "Failed to delete the recording.", Toast.LENGTH_SHORT, true).show();
        }
    }
}
