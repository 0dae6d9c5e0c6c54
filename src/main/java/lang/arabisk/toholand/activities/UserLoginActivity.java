/*
 * Checks the two fields, posts a UserLogin through the Retrofit ApiService, and reduces every
 * outcome to either a first name or null. onLoginAnswer then handles that value on the UI thread.
 * A name is stored, a success toast is shown and ActivityMain replaces this screen; null only
 * shows the failure toast and leaves the fields as they were.
 */
package lang.arabisk.toholand.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import lang.arabisk.toholand.ActivityMain;
import lang.arabisk.toholand.R;
import lang.arabisk.toholand.api.ApiClient;
import lang.arabisk.toholand.api.ApiService;
import lang.arabisk.toholand.model.UserLogin;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Logs in with e-mail and password. The backend answers {"first_name": ...}, which is stored in
 * MyAppPrefs for the greetings; any other answer or a network failure is a refusal.
 */
public class UserLoginActivity extends AppCompatActivity {
    private EditText editTextEmail, editTextPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_login);

        editTextEmail = findViewById(R.id.editTextEmail);
        editTextPassword = findViewById(R.id.editTextPassword);
        findViewById(R.id.buttonLogin).setOnClickListener(v -> login());
    }

    private void login() {
        String email = editTextEmail.getText().toString().trim();
        String password = editTextPassword.getText().toString();
        // The check runs after trimming, so an e-mail of spaces alone is refused before any
        // request is made.
        if (email.isEmpty() || password.isEmpty()) {
            Toast.makeText(this, R.string.fill_all_fields, Toast.LENGTH_SHORT).show();
            return;
        }

        ApiService apiService = ApiClient.getClient(this).create(ApiService.class);
        apiService.loginUser(new UserLogin(email, password)).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String firstName = null;
                if (response.isSuccessful() && response.body() != null) {
                    try {
                        // Reading a reply without "first_name", such as {"error":"x"}, gives the
                        // null fallback, which counts as a refusal just like a non-2xx code.
                        firstName = new JSONObject(response.body().string()).optString("first_name", null);
                    } catch (IOException | JSONException e) {
                        Log.e("UserLoginActivity", "Unreadable login answer", e);
                    }
                }
                // firstName is assigned twice and cannot be captured by the lambda; this
                // effectively final copy can.
                String name = firstName;
                runOnUiThread(() -> onLoginAnswer(name));
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("UserLoginActivity", "Login failed", t);
                runOnUiThread(() -> onLoginAnswer(null));
            }
        });
    }

    private void onLoginAnswer(String firstName) {
        if (firstName == null) {
            Toast.makeText(this, R.string.login_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        // apply commits the edit to memory at once and writes to disk in the background, so the
        // next screen can already read the name.
        getSharedPreferences("MyAppPrefs", Context.MODE_PRIVATE).edit().putString("first_name", firstName).apply();
        Toast.makeText(this, R.string.login_successful, Toast.LENGTH_SHORT).show();
        startActivity(new Intent(this, ActivityMain.class));
        // Finishing removes the login screen from the back stack, so Back from ActivityMain does
        // not return here.
        finish();
    }
}
