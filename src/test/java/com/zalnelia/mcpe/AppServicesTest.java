package com.zalnelia.mcpe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;

import com.evromex.sdk.ad.AdParameters;
import com.zalnelia.mcpe.activitys.MainActivity;
import com.zalnelia.mcpe.receivers.AppInstallingReceiver;
import com.zalnelia.mcpe.receivers.AutoStartReceiver;
import com.zalnelia.mcpe.receivers.AutoStartService;
import com.zalnelia.mcpe.untils.AdvertisingUtils;
import com.zalnelia.mcpe.untils.BannerUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class AppServicesTest {

    @After
    public void backgroundWorkEnded() throws Exception {
        Host.settle();
    }

    @Test
    public void conversionIsSentOnEveryThirdRunOnly() throws Exception {
        Host.startApp();
        // The request log keeps earlier conversions, so only growth past this count is checked.
        // Each started MainActivity counts as a run.
        final int before = Host.requests("event=cv").size();
        Robolectric.setupActivity(MainActivity.class);
        Robolectric.setupActivity(MainActivity.class);
        // After two runs, nothing is sent for the whole wait.
        assertFalse(Host.idleUntil(() -> Host.requests("event=cv").size() > before));
        Robolectric.setupActivity(MainActivity.class);
        assertTrue(Host.idleUntil(() -> Host.requests("event=cv").size() > before));
        String hit = Host.requests("event=cv").get(before);
        assertTrue(hit.contains("aff=1") && hit.contains("market=google") && hit.contains("created_date=2019-01-01"));
    }

    @Test
    public void fullscreenAndVideoAdsAnswerNoFill() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        AdvertisingUtils.initFullScreen(activity);
        assertTrue(Host.idleUntil(() -> AdvertisingUtils.isLoadFullScreenFail));
        assertFalse(AdvertisingUtils.showFullScreenAd());
        AdvertisingUtils.initVideo(activity);
        assertTrue(Host.idleUntil(() -> AdvertisingUtils.isVideoFailed));
        // a retry waits for its own answer
        AdvertisingUtils.initVideo(activity);
        // A second initVideo clears both flags until its own answer arrives.
        assertFalse(AdvertisingUtils.isVideoFailed);
        assertFalse(AdvertisingUtils.isVideoPreload);
        AdvertisingUtils.destroyVideo();
    }

    @Test
    public void bannerParametersComeFromTheAppStrings() {
        AdParameters banner = BannerUtils.getAdParams(RuntimeEnvironment.getApplication());
        assertEquals("mcpe_addons", banner.getAppKey());
        assertEquals("1", banner.getAffId());
        assertEquals("1", banner.getPublisherId());
        assertEquals("google", banner.getMarket());
        assertEquals("r_game", banner.getPlacementKey());
        // The banner is 50 high. The rectangle below uses the rr_game placement at 300x250.
        assertEquals(50, banner.getSize().getHeight());
        AdParameters rectangle = BannerUtils.getAdParams300(RuntimeEnvironment.getApplication());
        assertEquals("rr_game", rectangle.getPlacementKey());
        assertEquals(300, rectangle.getSize().getWidth());
        assertEquals(250, rectangle.getSize().getHeight());
    }

    @Test
    public void autoStartRegistersTheInstallReceiver() {
        new AutoStartReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The boot receiver only starts the service, and the receiver is registered by the
        // service.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(AutoStartService.class.getName(), service.getComponent().getClassName());
        // This is the count of installing receivers before the service runs.
        final int manifest = installingReceivers();
        ServiceController<AutoStartService> started = Robolectric.buildService(AutoStartService.class, service).create()
                .startCommand(0, 1).startCommand(0, 2);
        // one receiver, with its two filters, however often the service is started
        assertEquals(manifest + 2, installingReceivers());
        // Destroying the service unregisters the receiver again.
        started.destroy();
        assertEquals(manifest, installingReceivers());
    }

    private static int installingReceivers() {
        int registered = 0;
        for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (wrapper.broadcastReceiver instanceof AppInstallingReceiver) registered++;
        }
        return registered;
    }

    @Test
    public void installReceiverTellsSystemAppsAndIgnoresOtherActions() {
        ApplicationInfo info = new ApplicationInfo();
        // A new ApplicationInfo has no flags, so it is not a system package.
        assertFalse(AppInstallingReceiver.isSystemPackage(info));
        info.flags = ApplicationInfo.FLAG_SYSTEM;
        assertTrue(AppInstallingReceiver.isSystemPackage(info));
        // another action is not read further: an intent without package data passes
        new AppInstallingReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent(Intent.ACTION_TIME_TICK));
    }
}
