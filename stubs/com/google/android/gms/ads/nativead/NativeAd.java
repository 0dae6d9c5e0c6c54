/* Stand-in for AdMob's native ad: a headline and whichever optional assets it was given. */
package com.google.android.gms.ads.nativead;

import android.graphics.drawable.Drawable;

import java.util.List;

public class NativeAd {
    private final String headline;
    private final String body;
    private final Image icon;
    private final String callToAction;

    public NativeAd(String headline, String body, Image icon, String callToAction) {
        this.headline = headline;
        this.body = body;
        this.icon = icon;
        this.callToAction = callToAction;
    }

    public String getHeadline() {
        return headline;
    }

    public String getBody() {
        return body;
    }

    public Image getIcon() {
        return icon;
    }

    public String getCallToAction() {
        return callToAction;
    }

    public List<Image> getImages() {
        // Always null here, whereas AdMob's gives the list of the ad's large images.
        return null;
    }

    public abstract static class Image {
        public abstract Drawable getDrawable();
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }
}
