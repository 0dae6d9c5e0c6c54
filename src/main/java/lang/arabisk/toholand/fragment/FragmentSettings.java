/*
 * Builds the settings screen. onCreateView inflates the layout, restores each control from
 * SharedPreferences and attaches listeners that write changes back and trigger side effects:
 * rescheduling notifications, switching night mode, logging out, opening consent, store, policy
 * and web pages, and choosing a text-to-speech voice. Most values live in the default preferences.
 * The chosen language lives in a separate "SaveLang" file, which is read through the static
 * GetSaveChoice. onViewCreated runs after onCreateView and binds tv_reminder_desc, which the
 * interval dialog updates later. The speech engine starts asynchronously and fills the voice
 * spinner only after it reports success; onDestroy stops and shuts it down.
 */
package lang.arabisk.toholand.fragment;

import android.content.ActivityNotFoundException;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import lang.arabisk.toholand.R;
import lang.arabisk.toholand.activities.UserLoginActivity;
import lang.arabisk.toholand.activity.ActivityPrivacy;
import lang.arabisk.toholand.activity.WebViewActivity;
import lang.arabisk.toholand.notification.DailyNotificationScheduler;
import lang.arabisk.toholand.notification.NotificationScheduler;
import lang.arabisk.toholand.notification.getDate;
import lang.arabisk.toholand.utils.ConsentUtils;

/**
 * All views are looked up once in onCreateView and kept in fields, so the dialogs and listeners
 * that run later can reach them.
 */
public class FragmentSettings extends Fragment{

    /**
     * intervalTextView and tv_reminder_desc are both bound to the same R.id.tv_reminder_desc view.
     * The first gets the click listener in onCreateView; the second is assigned in onViewCreated
     * and receives the interval text.
     */
    private TextView reminder_time,select_lang,txt_version,delete_account,intervalTextView,tv_reminder_desc;
    private AdView adView;
    private View view;
    private SwitchCompat reminderSwitch, notificationSwitch, push_switch, themeSwitch;
    private ClipboardManager myClipboard;
    private getDate getDate;
    private LinearLayout changeNameLayout, Ly_Rate, Moorsapps, Languages, Ly_policy;
    private ImageView ic_timer;
    private SharedPreferences.Editor editor;
    private int hour, min;
    /**
     * Display names from R.array.Languages. Their order must match the indices hard-coded in
     * getSelectedLangIndex, or the dialog will pre-check the wrong entry.
     */
    private String[] LangDialog;
    /**
     * Holds the entry checked in the language dialog: the stored one when it opens, then the last
     * one tapped. It is persisted only when the dialog's OK button is pressed.
     */
    private String single_choice_selected;
    private TextView messageTxt;
    private SharedPreferences preferences;
    private Button buttonLogout,btnPreviewVoice;
    private Spinner spinnerVoices;
    /**
     * Created in onCreateView only when both the spinner and the preview button exist in the
     * layout; otherwise it stays null, which the preview and onDestroy paths check for.
     */
    private TextToSpeech textToSpeech;
    // google ACCOUNT consent
    private ConsentInformation consentInformation;
    private ConsentRequestParameters params;
    // end google ACCOUNT consent


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.fragment_settings, container, false);


        // Initialize SharedPreferences
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Local editor on the default preferences. The push and theme listeners below capture this
        // local rather than the editor field, because the local name shadows the field inside
        // onCreateView.
        SharedPreferences.Editor editor = sharedPreferences.edit();


        getDate = new getDate(getContext());

         preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        LangDialog = getResources().getStringArray(R.array.Languages);
        myClipboard = (ClipboardManager)getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        notificationSwitch = view.findViewById(R.id.notificationSwitch);
         preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        buttonLogout = view.findViewById(R.id.buttonLogout);

        // Restore the state of the switch
        boolean areNotificationsEnabled = preferences.getBoolean("notifications_enabled", true);
        // The default is true, so on a first launch the switch shows notifications as on even
        // though nothing has been stored yet.
        notificationSwitch.setChecked(areNotificationsEnabled);
        Ly_policy = view.findViewById(R.id.Ly_policy);
        Languages = view.findViewById(R.id.Languages);
        Ly_Rate = view.findViewById(R.id.Ly_Rate);
        select_lang = view.findViewById(R.id.select_lang);
        txt_version = view.findViewById(R.id.txt_version);
        delete_account = view.findViewById(R.id.delete_account);
        ic_timer = view.findViewById(R.id.ic_timer);
        push_switch = view.findViewById(R.id.push_switch);
        themeSwitch = view.findViewById(R.id.theme_switch);

        intervalTextView = view.findViewById(R.id.tv_reminder_desc);
        // تحميل التفضيلات
        SharedPreferences sharedPreferences1 = PreferenceManager.getDefaultSharedPreferences(getContext());

        // إعداد مفتاح التبديل
        notificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The new state is written before any scheduling happens, so it is kept even if
                // the interval dialog opened below is cancelled.
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("notifications_enabled", isChecked);
                editor.apply();

                // showIntervalOptionsDialog returns at once without waiting for the user. The
                // scheduling calls that follow therefore use whatever interval is already stored
                // (16 when none is), and pressing Save in the dialog later schedules again with
                // the new value.
                if (isChecked) {
                    // عرض خيارات الفاصل الزمني عند التفعيل
                    showIntervalOptionsDialog();
                    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
                    int interval = sharedPreferences.getInt("notification_interval", 16); // الافتراضي: 16
                    NotificationScheduler.scheduleOrCancelNotification(getContext(), true);
                    DailyNotificationScheduler.scheduleDailyNotifications(getContext());
                } else {
                    // إلغاء الإشعارات
                    NotificationScheduler.scheduleOrCancelNotification(getContext(), false);
                    // Turning the switch off both stops the interval-based notification and
                    // cancels the daily ones.
                    DailyNotificationScheduler.cancelDailyNotifications(getContext());
                }
            }
        });

//push_switch
        if (sharedPreferences1.contains("NotificationPref") && sharedPreferences1.getBoolean("NotificationPref", false)) {
            // The switch is checked only when the key exists and holds true; an absent key and a
            // stored false both show it off at this point.
            push_switch.setChecked(true);
        } else {
            push_switch.setChecked(false);
        }
        // When the key has never been written, the posted Runnable runs after onCreateView
        // returns. By then the listener below is attached, so setChecked(true) fires it and stores
        // true as the first value.
        if (!sharedPreferences1.contains("NotificationPref")) {
            push_switch.post(new Runnable() {
                @Override
                public void run() {
                    push_switch.setChecked(true);
                }
            });
        }

        push_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Writes to the default preferences through the captured local editor; apply saves
                // asynchronously.
                editor.putBoolean("NotificationPref", b);
                editor.apply();
            }
        });


        // Theme Switch تحميل الإعداد الحالي
        boolean isDarkMode = sharedPreferences.getBoolean("theme", false);
        // The switch is set before its listener is attached, so restoring the state does not
        // trigger a recreate.
        themeSwitch.setChecked(isDarkMode);

        // ضبط الوضع الحالي عند فتح الفراجمنت
        AppCompatDelegate.setDefaultNightMode(isDarkMode ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO);

        // تحديث الوضع عند تغيير الحالة


        themeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
            } else {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
            }
            editor.putBoolean("theme", isChecked);
            editor.apply();
            // Recreating the activity applies the theme at once. The rebuilt fragment reads
            // "theme" again and sets the same mode, so the recreate does not repeat.
            requireActivity().recreate();
            }
        });
        // Set click listener for logout button
        buttonLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clear SharedPreferences on logout
                SharedPreferences.Editor editor = getContext().getSharedPreferences("MyAppPrefs", Context.MODE_PRIVATE).edit();
                // Logout empties only the "MyAppPrefs" and "ConsentPrefs" files. The default
                // preferences (theme, notifications, interval, voice) and the "SaveLang" language
                // file are kept.
                editor.clear(); // Clear all preferences
                editor.apply();
                SharedPreferences.Editor editorConsent = getContext().getSharedPreferences("ConsentPrefs", Context.MODE_PRIVATE).edit();
                editorConsent.clear(); // Clear all preferences
                editorConsent.apply();

                Toast.makeText(getContext(), getString(R.string.Logoutmsg), Toast.LENGTH_SHORT).show();

                Intent intent = new Intent(getContext(), UserLoginActivity.class);
                // NEW_TASK together with CLEAR_TASK drops every activity in the task, so Back from
                // the login screen cannot return to this screen.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);

                getActivity().finish();
            }
        });


        // يرجع القيمة المخزنة
        String savedChoice = GetSaveChoice(getContext());

        //التحقق مما إذا كانت القيمة "0" وضع رسالة مختلفة
        if (savedChoice.equals("0")) {
            // "0" is the value GetSaveChoice returns when no language has been saved yet.
            select_lang.setText("No lang selected");
        } else {
            select_lang.setText(savedChoice); // عرض اللغة المختارة
        }
        // اختيار لغة
        Languages.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog pre-checks the stored language and saves a new one only when OK is
                // pressed.
                showSingleChoiceDialog();
            }
        });

        Ly_policy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ActivityPrivacy.class);
                startActivity(intent);
            }
        });
        delete_account.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The page address is passed to WebViewActivity in the "url" extra.
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("url", "https://app.example/delete-account");
                startActivity(intent);

            }
        });
        try {

            // getPackageInfo throws a checked exception if the package name is not found; the
            // catch below then shows "N/A" in place of the version.
            String versionName = requireContext().getPackageManager().getPackageInfo(requireContext().getPackageName(), 0).versionName;
            txt_version.setText(getString(R.string.version, versionName));
            Log.d("VersionCheck", "Version Name: " + versionName);
        } catch (Exception e) {
            e.printStackTrace();
            txt_version.setText(getString(R.string.version, "N/A")); // عندما تحدث مشكلة
        }



        Ly_Rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    // The market scheme is handled by an installed store app. When none is
                    // present, startActivity throws ActivityNotFoundException and the store's web
                    // page is opened over http instead.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+getContext().getPackageName())));
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id="+getContext().getPackageName())));
                }
            }
        });
        // Google account consent
        view.findViewById(R.id.consent_setting_btn).setOnClickListener(v -> {

            // The click can arrive while the fragment is detached, and the nested callbacks below
            // need both the context and the activity, so the handler returns early in that case.
            Context context = getContext();
            if (context == null || getActivity() == null) {
                return;
            }

            // Built with default parameters: no debug geography and no age tag.
            ConsentRequestParameters consentRequestParameters = new ConsentRequestParameters.Builder()
                    .build();

            ConsentInformation consentInformation = UserMessagingPlatform.getConsentInformation(context);
            // Three steps run in a chain: refresh the consent information, then load the form on
            // success, then show it. A failure at either of the first two steps is only logged,
            // and no form appears.
            consentInformation.requestConsentInfoUpdate(
                    getActivity(),
                    consentRequestParameters,
                    () -> {
                        // Called when consent info update succeeds. We can now show the consent form.
                        UserMessagingPlatform.loadConsentForm(
                                context, consentFormObj -> {
                                    consentFormObj.show(
                                            getActivity(),
                                            consentError -> {
                                                // Runs when the form is dismissed. The status is
                                                // read back from consentInformation, so any status
                                                // other than OBTAINED, including an error, is saved
                                                // as not given.
                                                boolean isConsentGiven = consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.OBTAINED;

                                                ConsentUtils.saveConsentStatus(context, isConsentGiven);

                                                if (isConsentGiven) {

                                                    Toast.makeText(context, "Consent updated successfully.", Toast.LENGTH_SHORT).show();
                                                } else {
                                                    Toast.makeText(context, "Consent not given.", Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                    );
                                }, consentError -> {
                                    // A load failure leaves the stored consent unchanged.
                                    Log.e("ConsentForm", "Error loading consent form: " + consentError.getMessage());
                                }
                        );
                    }, consentError -> {
                        Log.e("ConsentRequest", "Error requesting consent info update: " + consentError.getMessage());
                    }
            );
        });
        // end Google account consent


        adView = view.findViewById(R.id.adView);
        // The ad is requested even when offline; CheckAds only hides the view when no network is
        // active.
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        // Visibility is decided once here, from the connectivity at creation time.
        CheckAds();


        intervalTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the same dialog that the notification switch opens when it is turned on.
                showIntervalOptionsDialog();
            }
        });

        spinnerVoices = view.findViewById(R.id.spinnerVoices);

        btnPreviewVoice = view.findViewById(R.id.btn_preview_voice);
        // تهيئة TextToSpeech
        if (spinnerVoices != null && btnPreviewVoice != null) {

            // The engine is created now, but the callback runs later. textToSpeech is already
            // assigned by then, which is why the callback can call setLanguage on it. An engine
            // from an earlier view of this fragment is shut down first.
            if (textToSpeech != null) textToSpeech.shutdown();
            textToSpeech = new TextToSpeech(getContext(), status -> {
                if (status == TextToSpeech.SUCCESS) {
                    // getString needs an attached fragment. The engine may finish after the user
                    // has left the screen, so the attachment is checked first.
                    if (isAdded()) {
                        String language = getString(R.string.locale_language);
                        Locale locale = new Locale(language); // التحقق من الحالة الداعمة
                        int result = textToSpeech.setLanguage(locale);
                        // setLanguage reports missing data or an unsupported locale as negative
                        // codes. Only on other results is the spinner filled; otherwise it stays
                        // empty.
                        if (result != TextToSpeech.LANG_MISSING_DATA && result != TextToSpeech.LANG_NOT_SUPPORTED) {

                            Log.i("TextToSpeech", "Language set to: " + language);
                            setupVoiceSpinner();
                        } else {
                            Log.e("TextToSpeech", "The specified language is not supported: " + language);
                        }
                    } else {
                        Log.e("TextToSpeech", "Fragment is not attached to a context.");
                    }
                } else {
                    Log.e("TextToSpeech", "Initialization failed");
                }
            });


            // معاينة الصوت
            btnPreviewVoice.setOnClickListener(v -> {
                if (textToSpeech != null) {
                    // Reads the name the spinner stored. Null means no voice has been picked yet,
                    // so nothing is spoken.
                    String savedVoice = sharedPreferences.getString("selected_voice", null);

                    if (savedVoice != null) {
                        // تحديث الصوت في textToSpeech
                        for (Voice voice : textToSpeech.getVoices()) {
                            if (voice.getName().equals(savedVoice)) {
                                textToSpeech.setVoice(voice);
                                break;
                            }
                        }

                        // Speak the preview message
                        textToSpeech.speak(requireContext().getString(R.string.preview_voice_message), TextToSpeech.QUEUE_FLUSH, null, null);
                    } else {
                        // Toast إذا لم يتم العثور على الصوت المحفوظ
                        Toast.makeText(requireContext(), "No saved voice found.", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Toast إذا لم يتم تهيئة TextToSpeech بعد
                    Toast.makeText(requireContext(), "TextToSpeech not initialized yet.", Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            // تسجيل سبب عدم التهيئة في حالة عدم العثور على العناصر
            Log.e("FragmentSettings", "spinnerVoices or btnPreviewVoice is null. Check XML layout.");
        }

        // The returned view is the one onViewCreated receives next.
        return view;

    }
    /**
     * Writes "ConsentGiven" into the "ConsentPrefs" file, the same file that logout clears.
     */
    private void saveConsentStatus(boolean status) {
        SharedPreferences prefs = getActivity().getSharedPreferences("ConsentPrefs", Context.MODE_PRIVATE);
        prefs.edit().putBoolean("ConsentGiven", status).apply();
    }

    private void showIntervalOptionsDialog() {
        // الحصول على مصفوفة الفترات الزمنية
        String[] intervals = requireContext().getResources().getStringArray(R.array.notification_intervals);
        // These values parallel R.array.notification_intervals by position: list entry i stores
        // intervalValues[i].
        final int[] intervalValues = {16, 30, 60, 120};

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        // استرجاع القيمة المخزنة مسبقًا
        int savedInterval = preferences.getInt("notification_interval", 16); // الإعداد الافتراضي: 16
        // Stays 0 when the stored value matches none of the four, so the first entry (16) is
        // preselected. Example: a stored 60 stops the loop at i = 2, and the third entry is
        // checked.
        int selectedIndex = 0;

        // تحديد الفاصل الزمني الافتراضي بناءً على الإعداد المخزن
        for (int i = 0; i < intervalValues.length; i++) {
            if (intervalValues[i] == savedInterval) {
                selectedIndex = i;
                break;
            }
        }

        // A one-element array is used so the anonymous listeners, which may capture only
        // effectively final locals, can update the choice.
        final int[] selectedInterval = {selectedIndex};

        // إنشاء مربع الحوار
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getContext().getString(R.string.choose_interval_title));

        builder.setSingleChoiceItems(intervals, selectedIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Tapping an item only records the index; nothing is stored until Save is pressed.
                selectedInterval[0] = which; // حفظ الإختيار
            }
        });

        builder.setPositiveButton("حفظ", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Example: picking the last entry sets selectedInterval[0] = 3 and stores 120.
                // Closing the dialog without tapping keeps the preselected index, so Save writes
                // the same value back.
                int selectedValue = intervalValues[selectedInterval[0]];
                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt("notification_interval", selectedValue);
                editor.apply();

                // إعادة جدولة الإشعارات بناءً على الفاصل الزمني الجديد
                NotificationScheduler.scheduleOrCancelNotification(getContext(), true);

                // تحديث الواجهة بعد تحديد الفاصل الزمني
                tv_reminder_desc.setText(getString(R.string.interval_message, intervalValues[selectedInterval[0]]));
            }
        });

        builder.setNegativeButton("إلغاء", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel leaves both the stored interval and the schedule untouched.
                dialog.dismiss(); // إغلاق مربع الحوار
            }
        });

        // إظهار مربع الحوار
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // onViewCreated runs right after onCreateView, so tv_reminder_desc is set before any click
        // can open the interval dialog that writes to it.
        super.onViewCreated(view, savedInstanceState);

        // Initialize the TextView
        tv_reminder_desc = view.findViewById(R.id.tv_reminder_desc);

        // Get the saved interval from preferences
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        // Uses the same default of 16 as the dialog and the switch listener, so the text matches
        // what they preselect.
        int interval = preferences.getInt("notification_interval", 16); // Default to 16 if not set

        // Update the TextView with the saved interval
        tv_reminder_desc.setText(getString(R.string.interval_message, interval));
    }

    private void showSingleChoiceDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        // getSelectedLangIndex returns -1 when the stored name is not recognised, and with -1 no
        // item starts checked. The choice starts at the checked item, so OK without a tap keeps it.
        int checked = getSelectedLangIndex();
        single_choice_selected = checked == -1 ? null : LangDialog[checked];
        builder.setSingleChoiceItems(LangDialog, checked, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                single_choice_selected = LangDialog[which];
            }
        });
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // With nothing checked there is no language to save.
                if (single_choice_selected == null) return;
                SaveChoice(single_choice_selected);
                select_lang.setText(single_choice_selected);

            }
        });

        builder.setNegativeButton("CANCEL", null);
        builder.show();
    }

    private int getSelectedLangIndex() {

        String savedChoice = GetSaveChoice(getContext());
        // -1 is returned for the "0" default and for any name not listed in the switch.
        int selectedLangIndex = -1;

        // A string switch compares with equals. savedChoice is never null here because
        // GetSaveChoice falls back to "0".
        switch (savedChoice) {
            case "Swedish":
                selectedLangIndex = 0;
                break;
            case "French":
                selectedLangIndex = 1;
                break;
            case "Spanish":
                selectedLangIndex = 2;
                break;
            case "German":
                selectedLangIndex = 3;
                break;
            case "English":
                selectedLangIndex = 4;
                break;
            case "Italian":
                selectedLangIndex = 5;
                break;
            case "Turkish":
                selectedLangIndex = 6;
                break;
            case "Ukrainian":
                selectedLangIndex = 7;
                break;
            case "Persian":
                selectedLangIndex = 8;
                break;
            case "Russian":
                selectedLangIndex = 9;
                break;
            case "Chinese":
                selectedLangIndex = 10;
                break;
            case "Arabic":
                selectedLangIndex = 11;
                break;
            case "Portuguese":
                selectedLangIndex = 12;
                break;
        }
        return selectedLangIndex;
    }

    // دالة لحفظ اختيار المستخدم
    private void SaveChoice(String choice) {
        // "SaveLang" is a separate preferences file from the default one, and logout does not
        // clear it.
        SharedPreferences prefs = getContext().getSharedPreferences("SaveLang", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("ChoiceLang", choice);
        editor.apply();
    }

    // دالة لاسترجاع اختيار المستخدم
    public static String GetSaveChoice(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("SaveLang", Context.MODE_PRIVATE);
        // Static so that code without a fragment instance can read the language with any Context.
        return prefs.getString("ChoiceLang", "0"); // "0" هي القيمة الافتراضية
    }

    public boolean isInternetAvailable() {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // A network that is still connecting also counts as available. A null NetworkInfo means
        // there is no active network.
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

    private void CheckAds() {
        if (isInternetAvailable()) {
            // Only visibility changes here; the ad request made in onCreateView is not repeated or
            // cancelled.
            adView.setVisibility(View.VISIBLE);
        } else {
            adView.setVisibility(View.GONE);
        }
    }

    public Locale getCurrentLocale() {
        // Android N and later keep a list of locales, of which the first is the preferred one;
        // older versions expose a single locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return getResources().getConfiguration().getLocales().get(0);
        } else {
            return getResources().getConfiguration().locale;
        }
    }

    /**
     * Called only from the speech engine's init callback, after setLanguage has succeeded, so
     * getVoices can be queried.
     */
    private void setupVoiceSpinner() {

        List<String> voiceNames = getAvailableVoices();


        ArrayAdapter<String> adapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_spinner_item, voiceNames);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerVoices.setAdapter(adapter);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(requireContext());

        String savedVoice = prefs.getString("selected_voice", null);
        // The saved position is restored only when that voice is among the listed ones; otherwise
        // the spinner shows the first entry.
        if (savedVoice != null && voiceNames.contains(savedVoice)) {
            spinnerVoices.setSelection(voiceNames.indexOf(savedVoice));
        }


        spinnerVoices.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // voiceNames is the same list the adapter shows, so the position indexes it
                // directly.
                String selectedVoiceName = voiceNames.get(position);


                if (textToSpeech != null) {
                    // stop cuts off a preview that is still speaking before the voice is changed.
                    textToSpeech.stop();  // إلغاء الصوت السابق إذا كان يعمل
                }


                for (Voice voice : textToSpeech.getVoices()) {
                    if (voice.getName().equals(selectedVoiceName)) {
                        textToSpeech.setVoice(voice); // تعيين الصوت الجديد
                        break;
                    }
                }

                // حفظ الصوت المختار في SharedPreferences
                SharedPreferences.Editor editor = prefs.edit();
                // The name is stored under "selected_voice", the key the preview button and
                // setupVoiceSpinner read.
                editor.putString("selected_voice", selectedVoiceName);
                editor.apply();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // لا شيء عند عدم الاختيار
            }
        });
    }

    /**
     * Voices are filtered by language code only, so all regions of that language qualify. Example:
     * for "nl", both nl-NL and nl-BE voices would be listed.
     */
    private List<String> getAvailableVoices() {
        List<String> voiceNames = new ArrayList<>();

        // getVoices can return null when the engine cannot list its voices; the method then
        // returns an empty list and the spinner stays empty.
        if (textToSpeech != null && textToSpeech.getVoices() != null) {

            String targetLanguageCode = requireContext().getString(R.string.locale_language);


            for (Voice voice : textToSpeech.getVoices()) {


                if (voice.getLocale().getLanguage().equals(targetLanguageCode)) {
                    voiceNames.add(voice.getName());

                }
            }
        } else {
            Log.e("TextToSpeech", "Voices not available");
        }

        return voiceNames;
    }




    @Override
    public void onDestroy() {
        // The engine is released in onDestroy, not when the view is destroyed, so it outlives the
        // view until the fragment itself is destroyed.
        if (textToSpeech != null) {
            textToSpeech.stop();
            textToSpeech.shutdown();
        }
        super.onDestroy();
    }







}
