/*
 * Shows one ViewPager page per Item, each with its title, a body text in the language saved in
 * settings, and a speak button that reads the title aloud. A single TextToSpeech engine, started
 * in the constructor, serves every page. It becomes usable only after its asynchronous init
 * callback sets the locale from string resources and restores a saved voice. Each finished
 * utterance adds to a shared counter in Constant, and an interstitial ad is requested whenever
 * that counter reaches a multiple of Constant.adShow. shutdownTextToSpeech stops and releases the
 * engine.
 */
package lang.arabisk.toholand.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.speech.tts.Voice;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.PagerAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import lang.arabisk.toholand.R;
import lang.arabisk.toholand.fragment.FragmentSettings;
import lang.arabisk.toholand.model.Item;
import lang.arabisk.toholand.utils.AdsUtility;
import lang.arabisk.toholand.utils.Constant;

public class DetailsAdapter extends PagerAdapter {

    private final Context context;
    private final LayoutInflater layoutInflater;
    private final List<Item> data;
    /**
     * Created once by initTextToSpeech and shared by every page.
     */
    private TextToSpeech textToSpeech;
    /**
     * Set only from the init callback, and only when the locale was accepted. Until then speakText
     * just logs and speaks nothing.
     */
    private boolean isTTSInitialized = false;
    /**
     * Shared by all pages and flipped after each speak request, so successive taps alternate
     * between normal and slow speed.
     */
    private boolean isSlowSpeech = false; // لتحديد ما إذا كانت سرعة النطق بطيئة أم لا

    public DetailsAdapter(Context context, List<Item> data) {
        this.context = context;
        this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.data = data;
        initTextToSpeech();
    }

    private void initTextToSpeech() {
        // The engine reports readiness through this callback after the constructor has returned. A
        // tap right after the adapter is built may therefore still find isTTSInitialized false.
        textToSpeech = new TextToSpeech(context, status -> {
            if (status == TextToSpeech.SUCCESS) {
                String languageCode = context.getResources().getString(R.string.locale_language);
                String countryCode = context.getResources().getString(R.string.locale_country);

                // The speech locale comes from the locale_language and locale_country string
                // resources, not from the language chosen in settings.
                Locale voiceLocale = new Locale(languageCode, countryCode);

                int result = textToSpeech.setLanguage(voiceLocale);

                // Missing data or an unsupported language leaves the flag false, and nothing here
                // retries init, so speaking stays off for this adapter's lifetime.
                if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                    Log.e("TextToSpeech", "اللغة غير مدعومة أو البيانات مفقودة");
                } else {
                    isTTSInitialized = true;

                    // تحميل الصوت المحفوظ
                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
                    String savedVoiceName = preferences.getString("selected_voice", null); // null لعدم وجود صوت محفوظ

                    if (savedVoiceName != null) {
                        // تعيين الصوت المحفوظ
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
        });
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // instantiateItem returns the page view itself as its key, so an identity check is enough.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // The page is inflated with attachToRoot false and added by hand below, so destroyItem can
        // remove that same view.
        View view = layoutInflater.inflate(R.layout.item_details, container, false);

        TextView textName = view.findViewById(R.id.Text);
        TextView textBody = view.findViewById(R.id.Body);
        ImageButton btnSpeak = view.findViewById(R.id.btnSpeak);

        // إعداد البيانات
        textName.setText(data.get(position).getDu());
        // Only the body follows the saved language; the title and the spoken text both come from
        // getDu.
        setBodyText(textBody, position);

        // إعداد زر النطق
        btnSpeak.setOnClickListener(v -> speakText(position));

        container.addView(view);
        return view;
    }

    // تحديث العرض بناءً على اللغة المختارة
    private void setBodyText(TextView textBody, int position) {
        // The choice is read only when a page is built, so pages already created keep their old
        // text after the setting changes. Only Arabic sets the notokufi font, and the default case
        // shows the Arabic text in the layout's own font.
        switch (FragmentSettings.GetSaveChoice(context)) {
            case "Arabic":
                textBody.setText(data.get(position).getAr());
                Typeface font1 = ResourcesCompat.getFont(context, R.font.notokufi);
                textBody.setTypeface(font1);
                break;
            case "English":
                textBody.setText(data.get(position).getEn());
                break;
            case "French":
                textBody.setText(data.get(position).getFr());
                break;
            case "Turkish":
                textBody.setText(data.get(position).getTur());
                break;
            case "Spanish":
                textBody.setText(data.get(position).getEs());
                break;
            case "Italian":
                textBody.setText(data.get(position).getIt());
                break;
            case "Chinese":
                textBody.setText(data.get(position).getChi());
                break;
            case "Russian":
                textBody.setText(data.get(position).getRus());
                break;
            case "German":
                textBody.setText(data.get(position).getDe());
                break;
            case "Persian":
                textBody.setText(data.get(position).getFri());
                break;
            case "Ukrainian":
                textBody.setText(data.get(position).getUkr());
                break;
            case "Portuguese":
                textBody.setText(data.get(position).getPl());
                break;
            case "Swedish":
                textBody.setText(data.get(position).getDef());
                break;
            default:
                textBody.setText(data.get(position).getAr());
                break;
        }
    }

    // نطق النص وعرض إعلان بيني عند انتهاء النطق
    private void speakText(int position) {
        if (isTTSInitialized) {
            String textToSpeak = data.get(position).getDu();
            // The first tap speaks at rate 1.0, the next at 0.3, then at 1.0 again, because the
            // flag flips after each request.
            textToSpeech.setSpeechRate(isSlowSpeech ? 0.3f : 1.0f);

            // This replaces the listener from any earlier tap, since the engine holds only one.
            textToSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                @Override
                public void onStart(String utteranceId) {}

                @Override
                public void onDone(String utteranceId) {
                    // تنفيذ العمليات على الـ UI Thread
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // The work is posted to the main looper because progress callbacks
                            // arrive on the engine's thread and the ad must be shown on the UI
                            // thread. The counter is static, grows by 2 per finished utterance,
                            // and is shared with anything else that updates Constant.adCount.
                            Constant.adCount += 2;

                            if (Constant.adCount % Constant.adShow == 0) {
                                // تأكد من أن Context هو Activity قبل إظهار الإعلان
                                if (context instanceof Activity) {
                                    // An interstitial needs an Activity. With any other Context
                                    // the ad is skipped, but the counter has still been advanced.
                                    AdsUtility.showInterAds((Activity) context, new AdsUtility.AdFinished() {
                                        @Override
                                        public void onAdFinished() {

                                        }
                                    });
                                } else {
                                    Log.e("AdsUtility", "Context ليس من نوع Activity، لا يمكن عرض الإعلان.");
                                }
                            }
                        }
                    });
                }

                @Override
                public void onError(String utteranceId) {
                    // Failed utterances only log and do not advance the ad counter.
                    Log.e("TextToSpeech", "حدث خطأ أثناء النطق");
                }
            });

            HashMap<String, String> params = new HashMap<>();
            // This form of speak calls the progress listener only when an utterance id is
            // supplied. QUEUE_FLUSH drops any speech still playing from an earlier tap.
            params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "TTS_FINISHED");
            textToSpeech.speak(textToSpeak, TextToSpeech.QUEUE_FLUSH, params);

            isSlowSpeech = !isSlowSpeech;
        } else {
            Log.e("TextToSpeech", "TextToSpeech لم يتم تهيئته بعد");
        }
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Removes the view that instantiateItem added, using the object it returned as the key.
        container.removeView((View) object);
    }

    public void shutdownTextToSpeech() {
        // Current speech is stopped before the engine is released, and nothing in this class
        // creates a new engine afterward.
        if (textToSpeech != null) {
            textToSpeech.stop();
            textToSpeech.shutdown();
        }
    }
}
