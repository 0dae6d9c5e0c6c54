/* Stand-in for AdMob's native ad container view. */
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class NativeAdView extends FrameLayout {
    public NativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCallToActionView(View view) {
    }

    public void setHeadlineView(View view) {
    }

    public void setBodyView(View view) {
    }

    public void setIconView(View view) {
    }

    public void setImageView(View view) {
    }

    /**
     * Ignores the ad; AdMob's binds it to this view.
     */
    public void setNativeAd(NativeAd ad) {
    }
}
