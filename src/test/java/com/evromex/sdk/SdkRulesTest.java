package com.evromex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;

import com.evromex.sdk.ad.Ad;
import com.evromex.sdk.ad.AdOptions;
import com.evromex.sdk.ad.AdParameters;
import com.evromex.sdk.ad.AdParametersBuilder;
import com.evromex.sdk.ad.AdServerChooser;
import com.evromex.sdk.ad.AdSize;
import com.evromex.sdk.ad.mediation.AdAdapter;
import com.evromex.sdk.receivers.InstallReceiver;
import com.evromex.sdk.utils.AdDebugServicePermitter;
import com.evromex.sdk.utils.AppCredentials;
import com.evromex.sdk.utils.FileCacheUtils;
import com.evromex.sdk.utils.PixelLoader;
import com.evromex.sdk.utils.RedirectURL;
import com.zalnelia.mcpe.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Each test starts from a fresh app process and, in teardown, waits for its background work to
 * end, so that no request or callback reaches the next test. The shared ads are listed to every
 * adapter in the order a, b, c.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkRulesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Ad a = new Ad("a", Collections.singletonList("ka"));
    private final Ad b = new Ad("b", Collections.singletonList("kb"));
    private final Ad c = new Ad("c", Collections.singletonList("kc"));

    @After
    public void backgroundWorkEnded() throws Exception {
        Host.settle();
    }

    @Before
    public void freshProcess() throws Exception {
        Host.startApp();
    }

    /**
     * The identifier names the adapter's stored state. Two adapters built with the same logic and
     * identifier share it, as the round-robin test shows.
     */
    private AdAdapter adapter(AdOptions.ShowLogic logic, String identifier) {
        AdOptions options = new AdOptions(logic, 120, 10, Arrays.asList(a, b, c), 0, false, false,
                AdOptions.PreloadState.FOREGROUND, false, 0, 0.0);
        return AdAdapter.newInstance(options, params(), app, identifier);
    }

    private AdParameters params() {
        return AdParametersBuilder.createTypicalBuilder(app, "or_game").build();
    }

    @Test
    public void installReferrerKeepsItCredentialsAndPings() throws Exception {
        // The request log keeps every earlier test's lines, so the click value is made unique to
        // match only this test's ping.
        final String click = "c" + System.nanoTime();
        String referrer = "offer=5&campaign=7&click=" + click + "&pub=11&aff=22";
        new InstallReceiver().onReceive(app, new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", referrer));
        assertEquals(referrer, InstallReceiver.getReferrer(app));
        assertEquals("22", AppCredentials.getAff(app));
        assertEquals("11", AppCredentials.getPub(app));
        // The ping goes out in the background, so the test polls the log rather than reading it
        // once.
        assertTrue(Host.idleUntil(() -> !Host.requests("click=" + click).isEmpty()));
        String ping = Host.requests("click=" + click).get(0);
        assertTrue(ping.startsWith("GET apps.sdkhost.example:1628 /install?") && ping.endsWith(" over tls"));
        assertTrue(ping.contains("offer=5") && ping.contains("campaign=7") && ping.contains("package=com.zalnelia.mcpe"));

        // A second referrer must send no further install ping. The count taken here must not grow
        // within the whole 20-second wait, so this check always uses the full wait.
        final int pings = Host.requests("apps.sdkhost.example:1628 /install").size();
        new InstallReceiver().onReceive(app, new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "pub=3"));
        assertFalse(Host.idleUntil(() -> Host.requests("apps.sdkhost.example:1628 /install").size() > pings));
    }

    @Test
    public void typicalBuilderReadsTheManifestAndNeedsAnAppKey() throws Exception {
        AdParameters typical = params();
        assertEquals("mcpe_addons", typical.getAppKey());
        assertEquals("1", typical.getPublisherId());
        assertEquals("1", typical.getAffId());
        assertEquals("google", typical.getMarket());
        assertEquals("or_game", typical.getPlacementKey());
        // Removing the application key from the manifest meta-data makes the typical builder throw
        // a NullPointerException whose message names the key.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.remove("com.evromex.sdk.APPLICATION_KEY");
        try {
            AdParametersBuilder.createTypicalBuilder(app);
            throw new AssertionError("no application key");
        } catch (NullPointerException expected) {
            assertTrue(expected.getMessage().contains("APPLICATION_KEY"));
        }
    }

    @Test
    public void checkParamsTurnsTheSizeToTheOrientation() {
        // The builder is reused below, so each build keeps every earlier setting, the orientation
        // included.
        AdParametersBuilder builder = new AdParametersBuilder().setAppKey("k").setPublisherId("p").setAffId("a");
        // Landscape turns the size so the longer side is the width: 50 and 320 come out 320 wide.
        // Portrait below takes the shorter side, so 300x250 comes out 250 wide.
        AdParameters landscape = builder.setScreenOrientation(AdParameters.ScreenOrientation.LANDSCAPE).setSize(new AdSize(50, 320)).build();
        assertEquals(320, landscape.getSize().getWidth());
        AdParameters portrait = builder.setScreenOrientation(AdParameters.ScreenOrientation.PORTRAIT).setSize(AdSize.RECTANGLE_300x250).build();
        assertEquals(250, portrait.getSize().getWidth());
        // Portrait is still set from the line above.
        AdParameters banner = builder.setSize(AdSize.SMART_BANNER).build();
        assertEquals(320, banner.getSize().getWidth());
        try {
            // Without the publisher and aff ids, build throws IllegalArgumentException.
            new AdParametersBuilder().setAppKey("k").build();
            throw new AssertionError("ids missing");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void mapsCarryOptionalKeysOnlyWhenSet() {
        AdParametersBuilder builder = new AdParametersBuilder().setAppKey("k").setPublisherId("p").setAffId("a");
        Map<String, String> plain = builder.build().toMap();
        assertFalse(plain.containsKey("lat") || plain.containsKey("age") || plain.containsKey("gender") || plain.containsKey("orientation"));
        Map<String, String> full = builder.setLatitude(1.5).setLongitude(2.5).setAge(30).setGender(AdParameters.Gender.FEMALE)
                .setScreenOrientation(AdParameters.ScreenOrientation.PORTRAIT).build().toUrlMap();
        assertEquals("1.5", full.get("lat"));
        assertEquals("30", full.get("age"));
        assertEquals("female", full.get("gender"));
        assertEquals("portrait", full.get("orientation"));
        // Location goes into the map only when both coordinates are set. With a null longitude,
        // "lat" is dropped too.
        assertFalse(builder.setLongitude(null).build().toMap().containsKey("lat"));
        // The birthday is derived from the age: its year is the current year minus 30.
        assertEquals(new Date().getYear() - 30, builder.setAge(30).build().getBirthday().getYear());
    }

    @Test
    public void parametersSurviveBundleAndParcel() {
        AdParameters original = new AdParametersBuilder().setAppKey("k").setPublisherId("p").setAffId("a").setPlacementKey("r_game")
                .setAge(20).setGender(AdParameters.Gender.MALE).setCampaign("camp").setStep(3).setIncentive(true)
                .setLatitude(1.0).setLongitude(2.0).build();
        assertEquals(original.toMap(), AdParameters.fromBundle(original.toBundle()).toMap());
        AdParameters noLocation = new AdParametersBuilder(original).setLatitude(null).build();
        assertNull(AdParameters.fromBundle(noLocation.toBundle()).getLatitude());
        Parcel parcel = Parcel.obtain();
        original.writeToParcel(parcel, 0);
        // The parcel must be rewound before reading, or the read starts after the written data.
        parcel.setDataPosition(0);
        AdParameters fromParcel = AdParameters.CREATOR.createFromParcel(parcel);
        assertEquals(original.toMap(), fromParcel.toMap());
        // The unique key depends on the parameters and the given type. A parcel copy gives the
        // same key, and another type gives another.
        assertEquals(original.getUniqueKey("banner"), fromParcel.getUniqueKey("banner"));
        assertNotEquals(original.getUniqueKey("banner"), original.getUniqueKey("video"));
        // The parcel is reused, and writing from position 0 overwrites the first object.
        parcel.setDataPosition(0);
        noLocation.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        assertFalse(AdParameters.CREATOR.createFromParcel(parcel).hasLocation());
    }

    @Test
    public void roundRobinTurnsAndIsKeptAcrossAdapters() {
        AdAdapter rr = adapter(AdOptions.ShowLogic.RR, "rr");
        assertEquals("a", rr.getNext().getName());
        assertEquals("b", rr.getNext().getName());
        // A new adapter with the same identifier continues where "rr" stopped, so the turn is kept
        // outside the adapter instance. The first adapter then wraps round to a.
        assertEquals("c", adapter(AdOptions.ShowLogic.RR, "rr").getNext().getName());
        assertEquals("a", rr.getNext().getName());
    }

    @Test
    public void sequenceAndWaterfallMovePastAFailedAd() {
        AdAdapter seq = adapter(AdOptions.ShowLogic.SEQ, "seq");
        assertEquals("a", seq.getNext().getName());
        // In sequence order, one failure is enough to move past a.
        seq.onFail(a);
        assertEquals("b", seq.getNext().getName());
        AdAdapter waterflow = adapter(AdOptions.ShowLogic.WATERFLOW, "wf");
        assertEquals("a", waterflow.getNext().getName());
        waterflow.onFail(a);
        assertEquals("b", waterflow.getNext().getName());
        // a failure older than five minutes is forgotten
        FileCacheUtils.put(System.currentTimeMillis() - 6 * 60 * 1000, params().getUniqueKey("WaterflowAdapter.KEY_FAILEDtime") + "wf", app);
        // The failure time is stored under the params' unique key for
        // "WaterflowAdapter.KEY_FAILEDtime" plus the identifier. Once it is backdated six minutes,
        // the waterfall starts at a again.
        assertEquals("a", waterflow.getNext().getName());
    }

    @Test
    public void randomPicksFromTheListAndBlockedAdsAreSkipped() throws Exception {
        AdAdapter random = adapter(AdOptions.ShowLogic.RANDOM, "random");
        Set<String> seen = new HashSet<>();
        // Sixty draws miss one of three names with a chance of about 3 × (2/3)^60, or 8 in 10^11.
        for (int i = 0; i < 60; i++) seen.add(random.getNext().getName());
        assertEquals(new HashSet<>(Arrays.asList("a", "b", "c")), seen);
        AdAdapter seq = adapter(AdOptions.ShowLogic.SEQ, "blocked");
        // Three failures block an ad.
        for (int i = 0; i < 3; i++) seq.onFail(a);
        assertTrue(a.isAdBlocked());
        // a is blocked and skipped. A single failure of c does not stop b from coming next.
        seq.onFail(c);
        assertEquals("b", seq.getNext().getName());
        // With b and c blocked as well, getNext runs on its own thread under a 20-second bound, so
        // a call that never returns fails the test instead of hanging the run.
        for (int i = 0; i < 3; i++) seq.onFail(b);
        for (int i = 0; i < 3; i++) seq.onFail(c);
        // with every ad blocked there is none to give
        assertNull(Executors.newSingleThreadExecutor().submit(seq::getNext).get(20, TimeUnit.SECONDS));
    }

    @Test
    public void adHostIsSetFromCodeOrPreferenceAndPingedForItsBestAddress() throws Exception {
        assertEquals("sdkhost.example", AdServerChooser.getDefaultHost());
        try {
            AdServerChooser.setDefaultHost("other.example");
            // The chooser puts "ads." in front of the default host.
            assertEquals("ads.other.example", AdServerChooser.getHost());
            AdServerChooser.chooseBestHost(app);
            assertTrue(Host.idleUntil(() -> "127.0.0.1".equals(AdServerChooser.getHost())));
            // With no default host set in code, the "server_name" preference supplies it.
            AdServerChooser.setDefaultHost(null);
            app.getSharedPreferences("com.evromex.sdk.mediation.Ads.GlobalSettings", Context.MODE_PRIVATE)
                    .edit().putString("server_name", "sdkhost.example").commit();
            AdServerChooser.chooseBestHost(app);
            assertTrue(Host.idleUntil(() -> "127.0.0.1".equals(AdServerChooser.getHost())));
            assertEquals("sdkhost.example", AdServerChooser.getDefaultHost());
        } finally {
            // startApp does not reset the chooser's static host, so it is restored here for later
            // tests.
            AdServerChooser.setDefaultHost("sdkhost.example");
        }
    }

    @Test
    public void debugPermissionAsksTheCounterAndWaitsTheHours() throws Exception {
        AdDebugServicePermitter permitter = AdDebugServicePermitter.get(app);
        AdParameters parameters = params();
        // The permitter's answer depends on the dd value passed in options: here 10 gives no
        // permission, and 3 gives permission for "video".
        assertFalse(permitter.shouldDebug(parameters, options(10, 0), "banner"));
        assertFalse(permitter.isLastPermitted("banner"));
        assertTrue(permitter.shouldDebug(parameters, options(3, 0), "video"));
        assertTrue(permitter.isLastPermitted("video"));
        // With td set to 2, a permission given within the last two hours blocks another one.
        // Backdating the stored time by three hours lets it through.
        assertFalse(permitter.shouldDebug(parameters, options(3, 2), "native"));
        app.getSharedPreferences("com.adeco.adsdk.app.ivhas.PREFERENCE_NAME", Context.MODE_PRIVATE).edit()
                .putLong("time", System.currentTimeMillis() - 3 * 3600 * 1000).commit();
        assertTrue(permitter.shouldDebug(parameters, options(3, 2), "native"));
        List<String> counter = Host.requests("dd.sdkhost.example:2000 /dd/counter?");
        assertTrue(counter.get(counter.size() - 1).endsWith(" over tls"));
    }

    private static AdOptions options(int dd, int td) {
        return new AdOptions(AdOptions.ShowLogic.RR, 120, 10, Collections.<Ad>emptyList(), dd, false, false,
                AdOptions.PreloadState.FOREGROUND, false, td, 0.0);
    }

    @Test
    public void redirectEndsAtTheStoreAndPixelsReachTheStandIn() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        final RedirectURL redirect = new RedirectURL();
        final CountDownLatch done = new CountDownLatch(1);
        redirect.setShowListener(done::countDown);
        // The redirect is followed to its end, and the listener fires once the final store URL is
        // known.
        redirect.exec(activity, "http://ads.sdkhost.example/go/2");
        assertTrue(done.await(20, TimeUnit.SECONDS));
        assertEquals("market://details?id=com.example.racing&referrer=click%3Drc456&hl=en", redirect.getResultUrl());

        final String pixel = "/pixel/test?n=" + System.nanoTime();
        // An empty entry comes first, and the pixel after it must still be requested.
        List<String> pixels = Arrays.asList("", "http://ads.sdkhost.example" + pixel);
        PixelLoader.loadPixels(pixels, app);
        assertTrue(Host.idleUntil(() -> !Host.requests(pixel).isEmpty()));
    }
}
