/*
 * Keeps a downloadable SQLite database file in the app's databases directory current. It compares
 * a number fetched from a version URL with the number saved in SharedPreferences.
 * checkForDatabaseUpdate only reports whether a download is due; only updateDatabase downloads the
 * file, opens it and saves the new number. Both methods queue their work on one background thread,
 * and they call their listeners on that thread, not on the main thread.
 */
package lang.arabisk.toholand.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DatabaseUpdateManager {
    private static final String DATABASE_NAME = "holanotokufie.ttf";
    private static final String DATABASE_URL = "https://apps-info.example/appdata/holand/holanotokufie.ttf";
    private static final String VERSION_URL = "https://apps-info.example/appdata/holand/version.txt";
    private static final String PREFS_NAME = "DBPrefs";
    private static final String PREFS_KEY_VERSION = "db_version";
    private static final String DB_PATH_SUFFIX = "/databases/";

    private Context context;
    /**
     * Set only by updateDatabase and reused across updates; it is touched only on the executor
     * thread.
     */
    private SQLiteDatabase mDatabase;

    // Listener for database update check
    public interface OnUpdateCheckListener {
        void onUpdateCheckCompleted(boolean updateAvailable);
        void onError(Exception e);
    }

    // Listener for database ready state
    public interface OnDatabaseReadyListener {
        void onDatabaseReady();
        void onError(Exception e);
    }

    /**
     * One worker thread runs queued checks and downloads one at a time in submission order, so a
     * check and an update never use the file or the preferences at once.
     */
    private final ExecutorService executorService = Executors.newSingleThreadExecutor();

    public DatabaseUpdateManager(Context context) {
        this.context = context;
    }

    // Get the full path of the database file
    private String getDatabasePath() {
        // Built by hand from dataDir; the check tests whether the file exists through
        // Context.getDatabasePath with the same name.
        return context.getApplicationInfo().dataDir + DB_PATH_SUFFIX + DATABASE_NAME;
    }

    // Check if there's an update to the database
    public void checkForDatabaseUpdate(OnUpdateCheckListener listener) {
        executorService.submit(() -> {
            try {
                int remoteVersion = getRemoteDatabaseVersion();
                int localVersion = getLocalDatabaseVersion();
                File databaseFile = context.getDatabasePath(DATABASE_NAME);

                // Reports an update when the remote number is higher, for example 3 saved and 4
                // remote, or when the file is missing even though the numbers match. On a first
                // run the saved version is 0, so any positive remote version gives true.
                if (localVersion < remoteVersion || !databaseFile.exists()) {
                    listener.onUpdateCheckCompleted(true); // Database update available
                } else {
                    listener.onUpdateCheckCompleted(false); // No update available
                }
            } catch (Exception e) {
                // An unreadable version (empty or not a number) is reported like a failed request.
                Log.e("Database", "Error checking database version", e);
                listener.onError(new Exception("Failed to check database version", e));
            }
        });
    }

    // Download and update the database
    public void updateDatabase(OnDatabaseReadyListener listener) {
        executorService.submit(() -> {
            try {
                // The file is overwritten before the version is saved. If the later version fetch
                // throws, the new file stays, the saved number does not change, and the next check
                // reports an update again.
                boolean downloadSuccess = downloadDatabase(DATABASE_URL);
                if (downloadSuccess) {
                    Log.d("Database", "Database downloaded successfully.");
                    // Open the database and save the new version; a handle from an earlier update
                    // is closed first.
                    if (mDatabase != null) mDatabase.close();
                    mDatabase = SQLiteDatabase.openDatabase(getDatabasePath(), null, SQLiteDatabase.OPEN_READWRITE);
                    // The version is fetched again here rather than taken from the check, so the
                    // number saved is whatever the server reports at this moment.
                    int remoteVersion = getRemoteDatabaseVersion();
                    saveDatabaseVersion(remoteVersion);
                    listener.onDatabaseReady();
                } else {
                    listener.onError(new Exception("Failed to download or save the database"));
                }
            } catch (Exception e) {
                listener.onError(new Exception("Error occurred while updating database", e));
            }
        });
    }

    // Download the database file from the provided URL
    private boolean downloadDatabase(String fileUrl) {
        try {
            URL url = new URL(fileUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.connect();

            InputStream input = connection.getInputStream();
            String outFileName = getDatabasePath();
            File dbDir = new File(context.getApplicationInfo().dataDir + DB_PATH_SUFFIX);
            if (!dbDir.exists()) {
                dbDir.mkdir();
            }

            OutputStream output = new FileOutputStream(outFileName);

            byte[] buffer = new byte[1024];
            int length;
            while ((length = input.read(buffer)) > 0) {
                output.write(buffer, 0, length);
            }

            output.flush();
            output.close();
            input.close();
            return true;
        } catch (IOException e) {
            Log.e("Database", "Error downloading database", e);
            return false;
        }
    }

    // Fetch the remote database version from the version URL
    private int getRemoteDatabaseVersion() throws IOException {
        URL url = new URL(VERSION_URL);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.connect();

        InputStream input = connection.getInputStream();
        byte[] buffer = new byte[1024];
        // Takes a single read() of at most 1024 bytes; trim() drops a trailing newline, so a body
        // of "7\n" parses as 7.
        int length = input.read(buffer);
        input.close();
        String versionString = new String(buffer, 0, length).trim();
        return Integer.parseInt(versionString);
    }

    // Get the local database version from SharedPreferences
    private int getLocalDatabaseVersion() {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Defaults to 0 when no version has been saved yet.
        return prefs.getInt(PREFS_KEY_VERSION, 0);
    }

    // Save the database version to SharedPreferences
    private void saveDatabaseVersion(int version) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // apply() writes to disk in the background, but the in-memory value changes at once, so a
        // later check already sees it.
        prefs.edit().putInt(PREFS_KEY_VERSION, version).apply();
    }
}
