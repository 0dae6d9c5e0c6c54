/*
 * Loads one native ad for a given ad unit and places it in a caller's FrameLayout. loadNativeAd
 * builds a request whose personalization follows the stored consent flag. When an ad arrives, it
 * inflates native_ad_layout, fills each asset view and swaps the result in for the container's
 * previous children. On failure it logs and shows a toast, leaving the container as it was. Each
 * call starts a new load, so repeated calls leave whichever ad arrives last.
 */
package lang.arabisk.toholand.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import lang.arabisk.toholand.R;

public class NativeAdManager {

    /**
     * Used for inflating the layout, building the loader, showing toasts and reading consent
     * preferences for as long as the manager lives.
     */
    private Context context;
    private String adUnitId;

    public NativeAdManager(Context context, String adUnitId) {
        this.context = context;
        this.adUnitId = adUnitId;
    }

    public void loadNativeAd(FrameLayout adContainer) {
        AdRequest adRequest = getAdRequestBasedOnConsent();

        AdLoader adLoader = new AdLoader.Builder(context, adUnitId)
                .forNativeAd(nativeAd -> {
                    // Passing the container with attachToRoot false applies its layout params
                    // without adding the view yet.
                    NativeAdView adView = (NativeAdView) LayoutInflater.from(context)
                            .inflate(R.layout.native_ad_layout, adContainer, false);

                    populateNativeAdView(nativeAd, adView);
                    // Clears any earlier ad or placeholder so the container holds a single ad
                    // view.
                    adContainer.removeAllViews();
                    if (adView.getParent() != null) {
                        ((ViewGroup) adView.getParent()).removeView(adView);
                    }
                    adContainer.addView(adView);
                    Log.d("NativeAdManager", "Ad successfully loaded and displayed.");
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        Log.e("NativeAdManager", "Ad failed to load. Error: " + loadAdError.getMessage());
                        Toast.makeText(context, "Failed to load ad: " + loadAdError.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                })
                .build();

        adLoader.loadAd(adRequest);
    }

    /**
     * The headline is always set. Body, icon, call to action and image are each either filled and
     * registered with the NativeAdView or hidden with GONE, so a missing asset leaves no empty
     * space.
     */
    private void populateNativeAdView(NativeAd nativeAd, NativeAdView adView) {
        TextView adHeadline = adView.findViewById(R.id.ad_headline);
        adHeadline.setText(nativeAd.getHeadline());
        adView.setHeadlineView(adHeadline);

        if (nativeAd.getBody() != null) {
            TextView adBody = adView.findViewById(R.id.ad_body);
            adBody.setText(nativeAd.getBody());
            adView.setBodyView(adBody);
        } else {
            adView.findViewById(R.id.ad_body).setVisibility(View.GONE);
        }

        if (nativeAd.getIcon() != null) {
            ImageView adIcon = adView.findViewById(R.id.ad_app_icon);
            adIcon.setImageDrawable(nativeAd.getIcon().getDrawable());
            adView.setIconView(adIcon);
        } else {
            adView.findViewById(R.id.ad_app_icon).setVisibility(View.GONE);
        }

        if (nativeAd.getCallToAction() != null) {
            Button callToAction = adView.findViewById(R.id.ad_call_to_action);
            callToAction.setText(nativeAd.getCallToAction());
            adView.setCallToActionView(callToAction);
        } else {
            adView.findViewById(R.id.ad_call_to_action).setVisibility(View.GONE);
        }

        if (nativeAd.getImages() != null && nativeAd.getImages().size() > 0) {
            ImageView adImage = adView.findViewById(R.id.ad_media);
            // Only the first image is shown; an ad with three images displays images.get(0).
            adImage.setImageDrawable(nativeAd.getImages().get(0).getDrawable());
            adView.setImageView(adImage);
        } else {
            adView.findViewById(R.id.ad_media).setVisibility(View.GONE);
        }

        // Called after every asset view is registered, so the ad is linked to the views set above.
        adView.setNativeAd(nativeAd);
    }

    private AdRequest getAdRequestBasedOnConsent() {
        // Reads the consent that ConsentUtils stores, with a default of true where ConsentUtils
        // defaults to false.
        SharedPreferences prefs = context.getSharedPreferences("ConsentPrefs", Context.MODE_PRIVATE);
        // So with no saved choice, this class requests personalized ads while AdsUtility requests
        // non-personalized ones.
        boolean isConsentGiven = prefs.getBoolean("ConsentGiven", true);
        AdRequest adRequest;

        if (isConsentGiven) {
            Log.d("NativeAdManager", "Loading personalized ads");
            adRequest = new AdRequest.Builder().build();
        } else {
            Log.d("NativeAdManager", "Loading non-personalized ads");
            Bundle extras = new Bundle();
            // The same non-personalized extra that AdsUtility sends.
            extras.putString("npa", "1");
            adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();
        }

        return adRequest;
    }

}
