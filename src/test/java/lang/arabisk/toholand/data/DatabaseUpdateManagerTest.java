/*
 * Tests that DatabaseUpdateManager compares a remote version number with the version stored in
 * DBPrefs and with the presence of the local database file, downloads the database into the app's
 * database directory, and records the version once the download succeeds. Each test turns the
 * manager's listener callbacks into a CompletableFuture so that the JUnit thread can block for up
 * to ten seconds on the outcome. setUp makes the version address answer "3" before it creates the
 * manager. Failures reach the test either through onError or, via updateAvailable, as the cause of
 * an ExecutionException.
 */
package lang.arabisk.toholand.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import lang.arabisk.toholand.Host;

@RunWith(RobolectricTestRunner.class)
public class DatabaseUpdateManagerTest {
    private Application app;
    private DatabaseUpdateManager manager;

    @Before
    public void setUp() throws Exception {
        app = Host.start();
        Host.emptyBackend();
        // Every test starts from remote version 3, and the trailing newline is part of the body.
        // The first test expects the stored version to be exactly 3, so the manager has to read
        // the number past that newline.
        Host.serve("apps-info.example/appdata/holand/version.txt", "3\n");
        manager = new DatabaseUpdateManager(app);
    }

    @Test
    public void aNewerVersionIsDownloadedOpenedAndRemembered() throws Exception {
        // Builds a real SQLite file with one table and serves its raw bytes as the remote
        // database, so the file that is downloaded can actually be opened as a database.
        File source = new File(app.getCacheDir(), "remote.db");
        SQLiteDatabase remote = SQLiteDatabase.openOrCreateDatabase(source, null);
        remote.execSQL("CREATE TABLE items (_id TEXT)");
        remote.close();
        Host.serve("apps-info.example/appdata/holand/holanotokufie.ttf", Files.readAllBytes(source.toPath()));
        // No local file and no stored version exist yet, so the check must report that an update
        // is available.
        assertTrue(updateAvailable());

        // The future completes with null on success and with the exception on failure, so a single
        // get reveals which callback ran.
        CompletableFuture<Exception> ready = new CompletableFuture<>();
        manager.updateDatabase(new DatabaseUpdateManager.OnDatabaseReadyListener() {
            @Override
            public void onDatabaseReady() {
                ready.complete(null);
            }

            @Override
            public void onError(Exception e) {
                ready.complete(e);
            }
        });
        // A non-null result fails the assertion and shows the manager's exception. If neither
        // callback runs, get throws TimeoutException after ten seconds.
        assertEquals(null, ready.get(10, TimeUnit.SECONDS));
        // After the update the file sits under the downloaded name in the database directory and
        // version 3 is remembered. With both in place, the next check reports that no update is
        // needed.
        assertTrue(app.getDatabasePath("holanotokufie.ttf").exists());
        assertEquals(3, app.getSharedPreferences("DBPrefs", Context.MODE_PRIVATE).getInt("db_version", 0));
        assertFalse(updateAvailable());
    }

    @Test
    public void aMissingFileNeedsAnUpdateEvenAtTheSameVersion() throws Exception {
        // The stored version already equals the remote 3, but no database file exists. The check
        // must still answer true, which shows that file presence counts as well as the version
        // number.
        app.getSharedPreferences("DBPrefs", Context.MODE_PRIVATE).edit().putInt("db_version", 3).commit();

        assertTrue(updateAvailable());
    }

    @Test
    public void anUnreadableVersionReportsAnError() throws Exception {
        // Replaces the version that setUp served with text that cannot be parsed as a number.
        Host.serve("apps-info.example/appdata/holand/version.txt", "three\n");

        // updateAvailable completes its future exceptionally, so get wraps the manager's exception
        // in an ExecutionException, and the message is read from the cause.
        ExecutionException error = assertThrows(ExecutionException.class, this::updateAvailable);
        assertEquals("Failed to check database version", error.getCause().getMessage());
    }

    @Test
    public void aFailingDownloadReportsAnError() throws Exception {
        // Only the version address is served in this test, so the database download has nothing to
        // fetch.
        CompletableFuture<Exception> result = new CompletableFuture<>();
        manager.updateDatabase(new DatabaseUpdateManager.OnDatabaseReadyListener() {
            @Override
            public void onDatabaseReady() {
                result.complete(null);
            }

            @Override
            public void onError(Exception e) {
                result.complete(e);
            }
        });

        assertEquals("Failed to download or save the database", result.get(10, TimeUnit.SECONDS).getMessage());
        // The version keeps its default of 0, which shows that a failed download does not record
        // the new version.
        assertEquals(0, app.getSharedPreferences("DBPrefs", Context.MODE_PRIVATE).getInt("db_version", 0));
    }

    /**
     * Wraps the asynchronous check in a blocking call. A reported error is rethrown as the cause
     * of an ExecutionException, and a missing callback ends in a timeout.
     */
    private boolean updateAvailable() throws Exception {
        CompletableFuture<Boolean> answer = new CompletableFuture<>();
        manager.checkForDatabaseUpdate(new DatabaseUpdateManager.OnUpdateCheckListener() {
            @Override
            public void onUpdateCheckCompleted(boolean updateAvailable) {
                answer.complete(updateAvailable);
            }

            @Override
            public void onError(Exception e) {
                answer.completeExceptionally(e);
            }
        });
        return answer.get(10, TimeUnit.SECONDS);
    }
}
