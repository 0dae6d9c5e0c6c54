package lang.arabisk.toholand.api;

import android.content.Context;

import lang.arabisk.toholand.R;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {
    private static Retrofit retrofit = null;

    // Method to get Retrofit instance with base_url from resources
    public static Retrofit getClient(Context context) {
        // The first call fixes the base URL for the whole process; later calls return the same
        // instance and ignore the context they are given.
        if (retrofit == null) {
            // Get the base URL from strings.xml
            String baseUrl = context.getString(R.string.api_Notificati_url);

            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl) // Set the base URL
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }
}
