/*
 * Consent screen placed before the main activity. When ConsentUtils has no stored true flag, the
 * accept button saves consent and moves on; otherwise the screen forwards at once. The
 * manage-options button runs the User Messaging Platform flow: refresh consent info, load the
 * form, show it and store whether the status came back as OBTAINED. After that form, the screen
 * stays open until accept is pressed or the user leaves.
 */
package lang.arabisk.toholand.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;

import lang.arabisk.toholand.ActivityMain;
import lang.arabisk.toholand.R;

public class ConsentActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consent);

        Button acceptButton = findViewById(R.id.btn_accept);
        Button manageOptionsButton = findViewById(R.id.btn_manage_options);

        // This screen has no decline button; a false flag can only be written through the consent
        // form.
        if (!ConsentUtils.isConsentGiven(this)) {
            acceptButton.setOnClickListener(v -> saveConsentAndProceed(true));
        } else {
            proceedToMainActivity();
        }

        // Registered in both branches, though in the consented branch the activity is already
        // finishing.
        manageOptionsButton.setOnClickListener(v -> loadAndShowConsentForm(this));
    }

    private void saveConsentAndProceed(boolean isConsentGiven) {
        ConsentUtils.saveConsentStatus(this, isConsentGiven);
        Toast.makeText(this, "Consent accepted.", Toast.LENGTH_SHORT).show();
        proceedToMainActivity();
    }

    private void loadAndShowConsentForm(Context context) {
        ConsentRequestParameters params = new ConsentRequestParameters.Builder().build();
        ConsentInformation consentInformation = UserMessagingPlatform.getConsentInformation(context);

        // Each step starts inside the success callback of the one before. A failure in the first
        // two is only logged, and the form simply does not appear.
        consentInformation.requestConsentInfoUpdate(this, params, () -> {
                    UserMessagingPlatform.loadConsentForm(context, loadedConsentForm -> {
                        loadedConsentForm.show(this, formError -> {
                            // A form error skips saving, so the previously stored flag stays
                            // unchanged.
                            if (formError == null) {
                                // Any other status, such as REQUIRED, NOT_REQUIRED or UNKNOWN, is
                                // stored as false.
                                boolean consentGiven = consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.OBTAINED;
                                ConsentUtils.saveConsentStatus(context, consentGiven);
                                if (consentGiven) {
                                    Toast.makeText(context, "Consent accepted.", Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(context, "Consent declined.", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }, error -> Log.e("ConsentForm", "Error loading consent form: " + error.getMessage()));
                },
                error -> Log.e("ConsentRequest", "Error requesting consent info update: " + error.getMessage()));
    }

    private void proceedToMainActivity() {
        Log.d("ConsentActivity", "Navigating to MainActivity");
        Intent intent = new Intent(ConsentActivity.this, ActivityMain.class);
        // finish() then removes this screen, so Back from the main activity does not return to it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }
}
