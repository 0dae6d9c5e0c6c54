package lang.arabisk.toholand.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.airbnb.lottie.LottieAnimationView;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.tbuonomo.viewpagerdotsindicator.DotsIndicator;

import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import lang.arabisk.toholand.R;
import lang.arabisk.toholand.activity.ActivtyItems;
import lang.arabisk.toholand.adapter.CategoryAdapter;
import lang.arabisk.toholand.adapter.SliderAdapter;
import lang.arabisk.toholand.api.ApiService;
import lang.arabisk.toholand.data.DatabaseHelper;
import lang.arabisk.toholand.model.Category;
import lang.arabisk.toholand.model.Slide;
import lang.arabisk.toholand.model.SlideImage;
import lang.arabisk.toholand.utils.AdsUtility;
import lang.arabisk.toholand.utils.Constant;
import lang.arabisk.toholand.utils.NativeAdManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class FragmentCategory extends Fragment {
    private static final int MY_REQUEST_CODE = 123; // رمز الطلب
    private AppUpdateManager appUpdateManager;
    private RecyclerView Category;
    private DatabaseHelper db;
    private List<lang.arabisk.toholand.model.Category> data;
    private CategoryAdapter mAdapter;
    private AdView adView;
    private LinearLayout linearLayoutProfile;
    private TextView userNameTextView;
    private TextView timeGreetingTextView;
    private LottieAnimationView lottieAnimationView;
    private ViewPager2 viewPager;
    private DotsIndicator dotsIndicator;
    private SliderAdapter sliderAdapter;
    private Handler sliderHandler = new Handler(Looper.getMainLooper());
    private View view;
    private final Runnable sliderRunnable = () -> {
        // Wraps back to the first slide after the last one, so the auto-advance loops forever
        // instead of stopping at the end.
        if (viewPager.getCurrentItem() == sliderAdapter.getItemCount() - 1) {
            viewPager.setCurrentItem(0);
        } else {
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_category, container, false);

        // الحصول على الـ URL من Bundle
        Bundle bundle = getArguments();
        // A "url" argument opens the browser at once, before the rest of the screen is built; a
        // null or empty value is ignored. It is then taken out of the arguments, so a recreated
        // view does not open it again.
        if (bundle != null) {
            String url = bundle.getString("url");
            if (url != null && !url.isEmpty()) {
                // فتح الرابط في المتصفح
                Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(webIntent);
                bundle.remove("url");
            }
        }

        SharedPreferences sharedPreferences = requireActivity().getSharedPreferences("MyAppPrefs", Context.MODE_PRIVATE);
        String firstName = sharedPreferences.getString("first_name", "User");

// تهيئة العناصر من الواجهة
        userNameTextView = view.findViewById(R.id.userNameTextView);
        lottieAnimationView = view.findViewById(R.id.lottieAnimationView);
        timeGreetingTextView = view.findViewById(R.id.timeGreetingTextView);
        linearLayoutProfile = view.findViewById(R.id.linearLayoutProfile);
        adView = view.findViewById(R.id.adView);

// تعيين النص باستخدام الـ placeholder
        userNameTextView.setText(getString(R.string.welcome_message, firstName));

        setAnimationAndGreetingBasedOnTime();
        setupAdsBasedOnConsent();

        // إعداد السلايدر
        viewPager = view.findViewById(R.id.viewPager);
        dotsIndicator = view.findViewById(R.id.dotsIndicator);
        loadSliderData();

        // Every page change, whether from the user or from sliderRunnable itself, cancels the
        // pending advance and schedules a new one 3000 ms later; this keeps exactly one advance
        // queued and restarts the timer after a manual swipe.
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                sliderHandler.removeCallbacks(sliderRunnable);
                sliderHandler.postDelayed(sliderRunnable, 3000); // 3 ثواني
            }
        });

        // إعداد باقي العناصر
        db = new DatabaseHelper(getContext());
        db.openDataBase(); // تأكد من أن قاعدة البيانات مفتوحة قبل استرجاع البيانات
        data = db.getCategory(); // تحميل التصنيفات من قاعدة البيانات

        Category = view.findViewById(R.id.Category);
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2); // تعيين RecyclerView كشبكة تحتوي على عمودين
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // mAdapter is assigned further down; this lookup only runs at layout time, after
                // the adapter has been set, so the forward reference is reached with a non-null
                // adapter.
                if (mAdapter.getItemViewType(position) == 1) {
                    return 2; // عرض الإعلان ليشغل عمودين بالكامل
                }
                return 1; // باقي العناصر تشغل عمودًا واحدًا
            }
        });

        Category.setLayoutManager(layoutManager);
        Category.setHasFixedSize(true);
        Category.setNestedScrollingEnabled(false);

        mAdapter = new CategoryAdapter(getContext(), R.layout.item_category, data, true);
        Category.setAdapter(mAdapter);

        int largePadding = getResources().getDimensionPixelSize(R.dimen.spacing);

        mAdapter.setOnItemClickListener((view, obj, position) -> {
            Intent intent = new Intent(getContext(), ActivtyItems.class);
            intent.putExtra("CategoryID", data.get(position).getId());
            intent.putExtra("CategoryName", data.get(position).getCdu());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            Constant.adCount++;
            // Counts clicks across the whole app through the shared Constant.adCount; with adShow
            // of 3, the interstitial is requested on the 3rd, 6th, 9th click and so on.
            if (Constant.adCount % Constant.adShow == 0) {
                AdsUtility.showInterAds(getActivity(), () -> {
                });
            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the slider's auto-advance with its view; a new view starts its own.
        sliderHandler.removeCallbacks(sliderRunnable);
    }

    private void setAnimationAndGreetingBasedOnTime() {
        LocalTime currentTime = LocalTime.now();
        int hour = currentTime.getHour();

        String greeting;
        String animationFileName;

        // Hour bands: 5 to 11 is morning, 12 to 16 afternoon, 17 to 20 evening, and everything
        // else, including midnight to 4, falls through to night.
        if (hour >= 5 && hour < 12) {
            greeting = getString(R.string.morning_greeting); // استخدام النص من strings.xml
            animationFileName = "morning_animation.json";
        } else if (hour >= 12 && hour < 17) {
            greeting = getString(R.string.afternoon_greeting); // استخدام النص من strings.xml
            animationFileName = "afternoon_animation.json";
        } else if (hour >= 17 && hour < 21) {
            greeting = getString(R.string.evening_greeting); // استخدام النص من strings.xml
            animationFileName = "evening_animation.json";
        } else {
            greeting = getString(R.string.night_greeting); // استخدام النص من strings.xml
            animationFileName = "night_animation.json";
        }

        lottieAnimationView.setAnimation(animationFileName);
        lottieAnimationView.playAnimation();
        timeGreetingTextView.setText(greeting);
    }

    private void loadSliderData() {
        // A new single-thread executor is created on every call and shut down once its one task
        // has run. The background thread only builds the Retrofit call, and enqueue delivers the
        // callbacks asynchronously.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            if (!isAdded()) return; // تحقق إذا كان الـ Fragment مرتبطًا بالـ Activity
            String slideName = getString(R.string.slide_name); // جلب اسم السلايد من strings.xml
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl("https://apps-info.example/api/slides/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();

            ApiService apiService = retrofit.create(ApiService.class);
            Call<Slide> call = apiService.getSlides(slideName); // استخدام الاسم الديناميكي

            call.enqueue(new Callback<Slide>() {
                @Override
                public void onResponse(Call<Slide> call, Response<Slide> response) {
                    // The fragment can be detached before the response arrives, so attachment is
                    // checked first; a non-success code or an empty body falls back to the native
                    // ad.
                    if (isAdded() && response.isSuccessful() && response.body() != null) {
                        List<SlideImage> images = response.body().getImages();
                        if (images != null && !images.isEmpty()) {
                            // At most 5 slides are shown. For example, 8 images are shuffled and
                            // the first 5 are kept, while 3 images are all kept in their original
                            // order.
                            List<SlideImage> subset = getRandomSubset(images, 5);
                            List<String> imageUrls = new ArrayList<>();
                            List<String> imageLinks = new ArrayList<>();

                            for (SlideImage image : subset) {
                                imageUrls.add(image.getUrl());
                                imageLinks.add(image.getLink());
                            }

                            // Switches to the main thread before touching the ViewPager2.
                            requireActivity().runOnUiThread(() -> setupSlider(imageUrls, imageLinks));
                        } else {
                            // إذا كانت القائمة فارغة، استخدم الإعلان كبديل
                            showAd();
                        }
                    } else {
                        // في حالة فشل الاستجابة، استخدم الإعلان كبديل
                        showAd();
                    }
                }

                @Override
                public void onFailure(Call<Slide> call, Throwable t) {
                    t.printStackTrace();
                    // في حالة فشل الاتصال، استخدم الإعلان كبديل
                    showAd();
                }
            });
        });
        executor.shutdown();
    }


    private void setupSlider(List<String> imageUrls, List<String> imageLinks) {
        if (!isAdded()) return; // تحقق إذا كان الـ Fragment مرتبطًا بالـ Activity
        sliderAdapter = new SliderAdapter(getContext(), imageUrls, imageLinks);
        viewPager.setAdapter(sliderAdapter);
        dotsIndicator.setViewPager2(viewPager);

        // إظهار ViewPager2 و DotsIndicator
        viewPager.setVisibility(View.VISIBLE);
        dotsIndicator.setVisibility(View.VISIBLE);

        // إظهار حاوية السلايدر
        View cardViewSlider = view.findViewById(R.id.cardViewSlider);
        if (cardViewSlider != null) {
            cardViewSlider.setVisibility(View.VISIBLE);
        }

        // إخفاء native_ad_container
        FrameLayout nativeAdContainer = view.findViewById(R.id.native_ad_container);
        if (nativeAdContainer != null) {
            nativeAdContainer.setVisibility(View.GONE);
        }
    }

    private List<SlideImage> getRandomSubset(List<SlideImage> list, int size) {
        // A list at or under the limit is copied unchanged. A larger list is shuffled in place, so
        // the caller's list is reordered, and the result is a subList view backed by that list.
        if (list.size() <= size) return new ArrayList<>(list);

        Collections.shuffle(list);
        return list.subList(0, size);
    }

    /**
     * Called from network callbacks, so it is posted to the UI thread and re-checks attachment
     * there, because the fragment may detach between the post and the run.
     */
    private void showAd() {
        if (!isAdded()) {
            Log.d("FragmentCategory", "Fragment is not attached. Skipping showAd.");
            return;
        }

        requireActivity().runOnUiThread(() -> {
            if (!isAdded()) return; // تحقق إذا كان الـ Fragment مرتبطًا بالـ Activity

            // إخفاء ViewPager2 و DotsIndicator
            viewPager.setVisibility(View.GONE);
            dotsIndicator.setVisibility(View.GONE);

            // إظهار native_ad_container
            FrameLayout nativeAdContainer = view.findViewById(R.id.native_ad_container);
            if (nativeAdContainer != null) {
                nativeAdContainer.setVisibility(View.VISIBLE);
            }

            // استدعاء NativeAdManager لعرض الإعلان
            String adUnitId = getString(R.string.native_ad_unit_id);
            NativeAdManager adManager = new NativeAdManager(requireContext(), adUnitId);
            // nativeAdContainer may be null here if the layout lacks it; it is passed through as
            // is.
            adManager.loadNativeAd(nativeAdContainer);
        });
    }

    private void setupAdsBasedOnConsent() {
        SharedPreferences prefs = requireActivity().getSharedPreferences("ConsentPrefs", Context.MODE_PRIVATE);
        // Missing consent defaults to true here, so personalized ads load until "ConsentGiven" is
        // stored as false in "ConsentPrefs".
        boolean consentGiven = prefs.getBoolean("ConsentGiven", true); // قراءة الموافقة

        AdRequest adRequest;

        if (consentGiven) {
            // إذا كانت الموافقة ممنوحة، تحميل الإعلانات المخصصة
            Log.d("FragmentCategory", "Loading personalized ads");
            adRequest = new AdRequest.Builder().build();
        } else {
            // إذا لم تكن الموافقة ممنوحة، تحميل الإعلانات غير المخصصة
            Log.d("FragmentCategory", "Loading non-personalized ads");
            Bundle extras = new Bundle();
            // "npa" = "1" in the AdMob network extras requests non-personalized ads.
            extras.putString("npa", "1");
            adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();
        }

        // تحميل الإعلانات باستخدام الـ AdRequest
        if (adView != null) {
            adView.loadAd(adRequest);
        }
    }

    public boolean isInternetAvailable() {
        ConnectivityManager cm =
                (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // A null NetworkInfo means there is no active network.
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    private void CheckAds() {
        if (isInternetAvailable()) {
            adView.setVisibility(View.VISIBLE);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        } else {
            adView.setVisibility(View.GONE);
        }
    }
}
