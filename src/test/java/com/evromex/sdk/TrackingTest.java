package com.evromex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import com.evromex.sdk.ad.tracking.Hit;
import com.evromex.sdk.ad.tracking.ModernAnalyticsStore;
import com.evromex.sdk.ad.tracking.ModernDataTask;
import com.evromex.sdk.ad.tracking.ModernTracker;
import com.evromex.sdk.utils.HttpsClient;
import com.zalnelia.mcpe.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every test starts a fresh process and waits for the tracker's threads to finish in teardown.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackingTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void backgroundWorkEnded() throws Exception {
        Host.settle();
    }

    @Before
    public void freshProcess() throws Exception {
        Host.startApp();
    }

    private static Map<String, String> params(String placement, String tag) {
        Map<String, String> params = new HashMap<>();
        params.put("placement", placement);
        params.put("tag", tag);
        return params;
    }

    @Test
    public void eventIsStoredThenPostedToBeaconAndDeleted() throws Exception {
        // The tag is unique, so the test matches only its own hit in the shared request log.
        final String tag = "t" + System.nanoTime();
        Map<String, String> params = params("r_game", tag);
        params.put("title", "Puzzle & Quest");
        ModernTracker.getInstance(app).sendEvent(ModernTracker.TrackEvent.CLICK, params);
        assertTrue(Host.idleUntil(() -> !Host.requests(tag).isEmpty()));
        String line = Host.requests(tag).get(0);
        assertTrue(line, line.startsWith("POST sdk01.sdkhost.example:8890 /beacon?"));
        assertTrue(line.contains("event=cl") && line.contains("device_id=") && line.contains("platform=android"));
        // The space and ampersand are percent-encoded: "Puzzle & Quest" becomes
        // "Puzzle%20%26%20Quest".
        assertTrue(line, line.contains("title=Puzzle%20%26%20Quest"));
        // The analytics client waits 60000 ms, or 60 s, to connect.
        assertEquals(60000, HttpsClient.getInstance(app).analyticsClient.connectTimeoutMillis());
        // The hit is deleted from the store once it has been posted.
        assertTrue(Host.idleUntil(() -> ModernAnalyticsStore.get(app).getHits().isEmpty()));
    }

    @Test
    public void fullscreenPlacementGoesToSdk02() throws Exception {
        final String tag = "f" + System.nanoTime();
        ModernTracker.getInstance(app).sendEvent(ModernTracker.TrackEvent.IMPRESSION, params("f_game", tag));
        assertTrue(Host.idleUntil(() -> !Host.requests(tag).isEmpty()));
        // The f_game placement goes to sdk02, where r_game went to sdk01.
        assertTrue(Host.requests(tag).get(0).startsWith("POST sdk02.sdkhost.example:8890 /beacon?"));
    }

    @Test
    public void offlineHitStaysForTheNextRun() throws Exception {
        ModernAnalyticsStore store = ModernAnalyticsStore.get(app);
        // The store is emptied first, so the single hit below is the only one.
        store.deleteHits(store.getHits());
        // With no active network, the data task must leave the hit in place.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        String tag = "o" + System.nanoTime();
        store.putHit(params("r_game", tag));
        // The task runs on this thread, so the store can be read right after it.
        new ModernDataTask(app).run();
        List<Hit> hits = store.getHits();
        assertEquals(1, hits.size());
        assertTrue(hits.get(0).hitString.contains("tag=" + tag));
        assertTrue(Host.requests(tag).isEmpty());
    }
}
