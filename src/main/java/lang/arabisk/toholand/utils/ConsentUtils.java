/*
 * Stores the user's ad-consent choice as one boolean in the ConsentPrefs file. Reads default to
 * false, and writes use apply, so saveConsentStatus returns before the value reaches disk.
 */
package lang.arabisk.toholand.utils;

import android.content.Context;

public class ConsentUtils {
    private static final String CONSENT_PREFS = "ConsentPrefs";
    private static final String CONSENT_GIVEN_KEY = "ConsentGiven";

    public static boolean isConsentGiven(Context context) {
        return context.getSharedPreferences(CONSENT_PREFS, Context.MODE_PRIVATE).getBoolean(CONSENT_GIVEN_KEY, false);
    }

    public static void saveConsentStatus(Context context, boolean isConsentGiven) {
        context.getSharedPreferences(CONSENT_PREFS, Context.MODE_PRIVATE)
                .edit()
                .putBoolean(CONSENT_GIVEN_KEY, isConsentGiven)
                .apply();
    }
}
