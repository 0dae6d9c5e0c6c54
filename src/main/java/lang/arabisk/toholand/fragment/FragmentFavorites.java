/*
 * Shows the favorite items stored in the local database as a single-column list, opens a details
 * screen when one is tapped, and shows an empty-state view when there are none. onCreateView opens
 * a DatabaseHelper and reads the favorites once. It then wires the adapter and click listener,
 * starts loading an interstitial, and sets up the banner. onDestroyView closes the helper. A
 * static click counter in Constant, shared with other screens, decides when AdsUtility shows an
 * interstitial. Ads are requested as non-personalized unless "ConsentGiven" is stored as true.
 */
package lang.arabisk.toholand.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.List;

import lang.arabisk.toholand.R;
import lang.arabisk.toholand.activity.details.DetailsActivity;
import lang.arabisk.toholand.adapter.FavAdapter;
import lang.arabisk.toholand.data.DatabaseHelper;
import lang.arabisk.toholand.model.Item;
import lang.arabisk.toholand.utils.AdsUtility;
import lang.arabisk.toholand.utils.Constant;

public class FragmentFavorites extends Fragment {
    private RecyclerView List;
    private DatabaseHelper db;
    private List<Item> data;
    private FavAdapter mAdapter;
    private LinearLayout noResult;
    /**
     * Holds the interstitial delivered by loadInter's callback, or null when loading failed or has
     * not finished yet.
     */
    private InterstitialAd mInterstitialAd;
    private AdView adView;

    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_favorites, container, false);
        // The helper is opened before getFavorite reads from it, and the list is read only here,
        // so a change to favorites shows up when the view is created again.
        db = new DatabaseHelper(getContext());
        db.openDataBase();
        data = db.getFavorite();

        noResult = view.findViewById(R.id.noResult);
        List = view.findViewById(R.id.List);
        List.setLayoutManager(new GridLayoutManager(getContext(), 1));
        List.setHasFixedSize(true);
        List.setNestedScrollingEnabled(false);

        mAdapter = new FavAdapter(getContext(), R.layout.item_fav, data);
        List.setAdapter(mAdapter);
        loadInter();
        mAdapter.setOnItemClickListener(new FavAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, Item obj, int position) {
                Intent intent_item = new Intent(getContext(), DetailsActivity.class);
                // Passes the item's position in this favorites list, not its own id, together with
                // the type "Favorites".
                intent_item.putExtra("ItemID", position);
                intent_item.putExtra("type", "Favorites");
                intent_item.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent_item);
                // Constant.adCount is static, so taps on other screens count toward the same
                // total. For example, with adShow 3 the third and sixth taps request an
                // interstitial.
                Constant.adCount++;
                if (Constant.adCount % Constant.adShow == 0) {
                    Log.d("ActivtyItemsads", "Requesting Interstitial Ad");
                    AdsUtility.showInterAds(getActivity(), new AdsUtility.AdFinished() {
                        @Override
                        public void onAdFinished() {
                            Log.d("ActivtyItemsads", "Interstitial Ad Finished");
                        }
                    });
                }
            }

        });

        // Must run after noResult is looked up. It reflects the favorites as read above.
        validateItemCount();

        // adView is looked up before setupAdsBasedOnConsent because that method calls loadAd on it
        // without a null check.
        adView = view.findViewById(R.id.adView);
        setupAdsBasedOnConsent();
        // CheckAds only changes visibility, so the banner request above is still made when offline
        // and the banner is hidden.
        CheckAds();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Each view opens its own helper in onCreateView.
        db.close();
    }

    /**
     * A missing "ConsentGiven" counts as false here, so a user who never stored a choice gets a
     * request carrying npa=1 in the AdMob extras.
     */
    private void setupAdsBasedOnConsent() {
        // قراءة حالة الموافقة من SharedPreferences
        SharedPreferences prefs = requireContext().getSharedPreferences("ConsentPrefs", Context.MODE_PRIVATE);
        // This reads "ConsentPrefs" with a default of false, unlike the category screen, which
        // defaults to true. Without a stored value, this screen therefore requests
        // non-personalized ads.
        boolean consentGiven = prefs.getBoolean("ConsentGiven", false);

        AdRequest adRequest;

        if (consentGiven) {
            // إذا كانت الموافقة ممنوحة، تحميل إعلان مخصص
            Log.d("FragmentFavorites", "Loading personalized ads");
            adRequest = new AdRequest.Builder().build();
        } else {
            // إعداد إعلان غير مخصص
            Log.d("FragmentFavorites", "Loading non-personalized ads");
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();
        }

        // تحميل الإعلان باستخدام adRequest
        adView.loadAd(adRequest);
    }
    /**
     * A null active network counts as unavailable. requireActivity throws if the fragment is
     * detached, so this is only safe to call while it is attached.
     */
    public boolean isInternetAvailable() {
        ConnectivityManager cm =
                (ConnectivityManager) requireActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }
    private void CheckAds() {
        if (isInternetAvailable()) {
            adView.setVisibility(View.VISIBLE);
        } else {
            adView.setVisibility(View.GONE);
        }
    }
    /**
     * Uses the same consent rule as the banner: without a stored true value, the interstitial
     * request is non-personalized.
     */
    private void loadInter() {
        // قراءة حالة الموافقة
        SharedPreferences prefs = requireContext().getSharedPreferences("ConsentPrefs", Context.MODE_PRIVATE);
        boolean consentGiven = prefs.getBoolean("ConsentGiven", false);

        AdRequest adRequest;

        if (consentGiven) {
            // إذا كانت الموافقة ممنوحة، تحميل إعلان مخصص
            Log.d("FragmentFavorites", "Loading personalized interstitial ad");
            adRequest = new AdRequest.Builder().build();
        } else {
            // إعداد إعلان غير مخصص
            Log.d("FragmentFavorites", "Loading non-personalized interstitial ad");
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();
        }

        // تحميل الإعلان باستخدام adRequest
        InterstitialAd.load(
                requireContext(),
                getString(R.string.Admob_interstitial),  // معرف الإعلان
                adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        mInterstitialAd = interstitialAd;
                        Log.i("TAG", "Interstitial ad loaded successfully");
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        Log.i("TAG", "Failed to load interstitial ad: " + loadAdError.getMessage());
                        mInterstitialAd = null;
                    }
                }
        );


    }
    /**
     * Toggles the empty-state view from the size of data at the time of the call. An empty list
     * shows noResult, and any other size hides it.
     */
    private void validateItemCount() {
        if (data.isEmpty())
            noResult.setVisibility(View.VISIBLE);
        else
            noResult.setVisibility(View.GONE);
    }

}
