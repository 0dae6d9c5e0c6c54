package lang.arabisk.toholand;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import androidx.work.Configuration;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPendingIntent;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.Comparator;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import backend.Backend;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Does the part of the Android host that Robolectric leaves out (the manifest's content
 * providers, Retrofit's main-thread callbacks), and gives tests the backend stand-in with files of their own.
 */
public final class Host {
    private static File backendFolder;

    private Host() {
    }

    public static Application start() throws Exception {
        // On a device Retrofit answers on the main thread; it tells a device by java.vm.name.
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform");
        } finally {
            System.setProperty("java.vm.name", vm);
        }
        Application app = RuntimeEnvironment.getApplication();
        ProviderInfo[] providers = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers;
        for (ProviderInfo provider : providers) {
            if (provider.name.equals("androidx.startup.InitializationProvider")) {
                // Its one initializer here is WorkManager's: the test WorkManager runs work at once.
                WorkManagerTestInitHelper.initializeTestWorkManager(app,
                        new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
            } else {
                Robolectric.setupContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class), provider.authority);
            }
        }
        return app;
    }

    /** Starts the backend stand-in once per JVM and empties its folder for the calling test. */
    public static synchronized void emptyBackend() throws Exception {
        if (backendFolder == null) {
            backendFolder = Files.createTempDirectory("backend").toFile();
            Backend.start(backendFolder);
        }
        try (var paths = Files.walk(backendFolder.toPath())) {
            paths.sorted(Comparator.reverseOrder()).filter(p -> !p.equals(backendFolder.toPath())).forEach(p -> p.toFile().delete());
        }
    }

    /** Lets the backend serve body at https://hostAndPath. */
    public static void serve(String hostAndPath, String body) throws IOException {
        serve(hostAndPath, body.getBytes(StandardCharsets.UTF_8));
    }

    public static void serve(String hostAndPath, byte[] body) throws IOException {
        File file = new File(backendFolder, hostAndPath);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), body);
    }

    /** Gives answers that would come a second to arrive, to show that nothing happens. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }

    /** Moves the default time zone so that the local clock shows this hour now; returns the old zone. */
    public static TimeZone atHour(int hour) {
        TimeZone old = TimeZone.getDefault();
        int offset = Math.floorMod(hour - ZonedDateTime.now(ZoneOffset.UTC).getHour() + 12, 24) - 12;
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
        return old;
    }

    /**
     * Opens a screen with a promo strip (details, reminder) and waits for the answer to its promo
     * request, which either replaces the category strip's adapter or shows the promo image.
     */
    public static <T extends Activity> T openWithPromo(Class<T> screen, Intent intent) throws InterruptedException {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).create();
        T activity = controller.get();
        RecyclerView strip = activity.findViewById(R.id.recyclerView_horizontal);
        RecyclerView.Adapter<?> first = strip.getAdapter();
        controller.start().resume().visible();
        waitFor(() -> strip.getAdapter() != first || activity.findViewById(R.id.ivAdImage).getVisibility() == View.VISIBLE);
        return activity;
    }

    /** The pending alarm whose broadcast goes to this receiver with this request code, or null. */
    public static ShadowAlarmManager.ScheduledAlarm alarm(Class<?> receiver, int requestCode) {
        AlarmManager alarmManager = RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
            ShadowPendingIntent operation = shadowOf(alarm.operation);
            if (operation.getSavedIntent().getComponent().getClassName().equals(receiver.getName())
                    && operation.getRequestCode() == requestCode) {
                return alarm;
            }
        }
        return null;
    }

    /** The next 8:00 from now, in the default time zone. */
    public static long nextEightOClock() {
        ZonedDateTime eight = ZonedDateTime.now().withHour(8).withMinute(0).withSecond(0);
        return (eight.isBefore(ZonedDateTime.now()) ? eight.plusDays(1) : eight).toInstant().toEpochMilli();
    }

    /** Runs the main looper until the condition holds; network answers arrive from other threads. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.getAsBoolean());
    }
}
