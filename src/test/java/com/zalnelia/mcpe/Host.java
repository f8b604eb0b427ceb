package com.zalnelia.mcpe;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.androidquery.callback.AbstractAjaxCallback;
import com.evromex.sdk.ad.tracking.ModernAnalyticsStore;
import com.evromex.sdk.ad.tracking.ModernTracker;
import com.evromex.sdk.ad.tracking.Track;
import com.evromex.sdk.utils.AdDebugServicePermitter;
import com.evromex.sdk.utils.Executor;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Plays the device's part around the app under Robolectric: starts it as a fresh process with the
 * manifest's Picasso provider (a device installs it at the app's start, Robolectric doesn't), lets the main looper run
 * while background work goes on, lays lists out, and reads what the stand-in servers were asked.
 */
public class Host {
    private static final File REQUESTS = new File("target/stubs/requests.log");

    /**
     * A fresh app process: Robolectric keeps static state from test to test, so the SDK's
     * singletons (which hold the earlier test's context) are dropped, and the provider installed.
     */
    public static void startApp() throws Exception {
        // The field names must match the SDK's own fields, or getDeclaredField throws and startApp
        // fails.
        drop(Track.class, "instance");
        drop(ModernTracker.class, "trackerInstance");
        drop(ModernAnalyticsStore.class, "instance");
        drop(AdDebugServicePermitter.class, "permitter");
        // The authority must match the manifest's provider, which is the package name followed by
        // ".com.squareup.picasso".
        Robolectric.setupContentProvider(PicassoProvider.class, "com.zalnelia.mcpe.com.squareup.picasso");
    }

    private static void drop(Class<?> type, String field) throws Exception {
        Field instance = type.getDeclaredField(field);
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Idles the main looper until the condition holds, for 20 seconds at most; returns it. */
    public static boolean idleUntil(Callable<Boolean> condition) throws Exception {
        // The loop runs 200 times, each with 100 ms of looper time and 100 ms of real sleep, so it
        // gives up after about 20 s. The sleep lets background threads move on between checks.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.call()) return true;
            Thread.sleep(100);
        }
        return false;
    }

    /**
     * Lets the background work that a test started (the SDK's threads, its tracker's, the app's
     * AQuery requests) end while the main looper runs, so that none of it reaches a later test.
     */
    public static void settle() throws Exception {
        // One quiet look can fall between one task ending and the next one being posted from the
        // main looper, so two quiet looks in a row are required. If that never happens within the
        // wait, teardown fails.
        final boolean[] quietBefore = {false};
        assertTrue(idleUntil(() -> {
            boolean quiet = quiet(Executor.getInstance(), "service") && quiet(ModernTracker.class, "EXECUTOR")
                    && quiet(AbstractAjaxCallback.class, "fetchExe");
            boolean twice = quiet && quietBefore[0];
            quietBefore[0] = quiet;
            return twice;
        }));
    }

    private static boolean quiet(Object owner, String field) throws Exception {
        Field pool = (owner instanceof Class ? (Class<?>) owner : owner.getClass()).getDeclaredField(field);
        pool.setAccessible(true);
        ThreadPoolExecutor threads = (ThreadPoolExecutor) pool.get(owner);
        // A pool that has not been created yet counts as quiet.
        return threads == null || (threads.getActiveCount() == 0 && threads.getQueue().isEmpty());
    }

    /** Lays the view out on a large screen, so that a list binds all its rows. */
    public static void layOut(View view) {
        // Measuring exactly at 20000 px in each direction makes every row of the shown lists fit,
        // so all of them are bound.
        view.measure(View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 20000, 20000);
    }

    /** The stand-in's request lines (method, host, path and query) that contain the text. */
    public static List<String> requests(String text) throws Exception {
        List<String> found = new ArrayList<>();
        if (REQUESTS.isFile()) {
            for (String line : Files.readAllLines(REQUESTS.toPath())) {
                if (line.contains(text)) found.add(line);
            }
        }
        return found;
    }
}
