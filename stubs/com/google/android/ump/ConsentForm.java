/*
 * Stand-in for the User Messaging Platform's consent form: a plain dialog with Consent and
 * Do not consent, whose answer becomes the consent status before the dismissed listener runs.
 */
package com.google.android.ump;

import android.app.Activity;
import android.app.AlertDialog;

public class ConsentForm {
    private final ConsentInformation consentInformation;

    ConsentForm(ConsentInformation consentInformation) {
        this.consentInformation = consentInformation;
    }

    public void show(Activity activity, OnConsentFormDismissedListener listener) {
        new AlertDialog.Builder(activity)
                .setTitle("Consent")
                .setMessage("Personalised ads use data about you.")
                .setPositiveButton("Consent", (dialog, which) -> answer(ConsentInformation.ConsentStatus.OBTAINED, listener))
                .setNegativeButton("Do not consent", (dialog, which) -> answer(ConsentInformation.ConsentStatus.REQUIRED, listener))
                .setCancelable(false)
                .show();
    }

    private void answer(int status, OnConsentFormDismissedListener listener) {
        consentInformation.setConsentStatus(status);
        listener.onConsentFormDismissed(null);
    }

    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}
