/*
 * Keeps at most one preloaded interstitial ad in a static slot shared by all callers.
 * loadInterstitialAd fills the slot asynchronously and asks for non-personalized ads unless the
 * consent flag saved by ConsentUtils is true. showInterAds shows whatever is in the slot and runs
 * the caller's AdFinished when the ad is dismissed or fails to show. When nothing is loaded, it
 * runs AdFinished at once. In each case it then starts the next load.
 */
package lang.arabisk.toholand.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import lang.arabisk.toholand.R;

public class AdsUtility {
    /**
     * Null means no ad is ready. It is set only by a successful load and cleared when an ad shows,
     * fails to show or fails to load.
     */
    private static InterstitialAd interstitialAd;
    public static boolean isInterstitial = false;

    private static final String TAG = "AdsUtility";

    /**
     * Callers put their next step here; every path of showInterAds ends by calling it, so the flow
     * continues whether or not an ad appears.
     */
    public interface AdFinished {
        void onAdFinished();
    }

    public static void showInterAds(Activity activity, AdFinished adFinished) {
        if (interstitialAd != null) {
            Log.d(TAG, "Interstitial ad is ready to show.");
            interstitialAd.show(activity);
            interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    Log.d(TAG, "Interstitial ad dismissed.");
                    adFinished.onAdFinished();
                    // The slot was already emptied when the ad started showing, so this load fills
                    // it for the next call.
                    loadInterstitialAd(activity); // Reload for next time
                }

                @Override
                public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                    Log.e(TAG, "Failed to show interstitial ad: " + adError.getMessage());
                    adFinished.onAdFinished();
                    // The ad that could not show is dropped and a new one loaded.
                    interstitialAd = null;
                    loadInterstitialAd(activity);
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    Log.d(TAG, "Interstitial ad is showing.");
                    interstitialAd = null; // Reset
                }
            });
        } else {
            Log.d(TAG, "Interstitial ad is not ready. Loading new ad...");
            // The callback runs before the load starts, so this request never waits for an ad to
            // arrive.
            adFinished.onAdFinished(); // Continue navigation
            loadInterstitialAd(activity); // Load for future use
        }
    }

    public static void loadInterstitialAd(Context context) {
        // Same file and key that ConsentUtils writes, defaulting to false, so with no saved choice
        // the request is non-personalized.
        SharedPreferences preferences = context.getSharedPreferences("ConsentPrefs", Context.MODE_PRIVATE);
        boolean isConsentGiven = preferences.getBoolean("ConsentGiven", false);

        AdRequest adRequest;
        if (isConsentGiven) {
            Log.d(TAG, "Loading personalized interstitial ad.");
            adRequest = new AdRequest.Builder().build();
        } else {
            Log.d(TAG, "Loading non-personalized interstitial ad.");
            Bundle extras = new Bundle();
            // The "npa" extra set to "1" is the AdMob network extra that asks for non-personalized
            // ads.
            extras.putString("npa", "1");
            adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();
        }

        String adUnitId = context.getString(R.string.Admob_interstitial);
        // Loading finishes later on a callback; a showInterAds call made before onAdLoaded still
        // finds the slot null and skips the ad.
        InterstitialAd.load(
                context,
                adUnitId,
                adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd ad) {
                        interstitialAd = ad;
                        Log.d(TAG, "Interstitial ad loaded successfully.");
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                        // No retry happens here; the next attempt comes from the next showInterAds
                        // call.
                        interstitialAd = null;
                        Log.e(TAG, "Failed to load interstitial ad: " + adError.getMessage());
                        Log.e(TAG, "Ad error code: " + adError.getCode());
                    }
                }
        );
    }
}
