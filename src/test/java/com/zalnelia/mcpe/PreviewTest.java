package com.zalnelia.mcpe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.zalnelia.mcpe.activitys.ActivityAddonPreview;
import com.zalnelia.mcpe.activitys.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PreviewTest {
    private ActivityAddonPreview preview;

    @After
    public void backgroundWorkEnded() throws Exception {
        Host.settle();
    }

    @Before
    public void openPreviewOfFirstItem() throws Exception {
        Host.startApp();
        Robolectric.setupActivity(MainActivity.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityAddonPreview.class)
                .putExtra("NAME", "Mobs Pack")
                .putExtra("TAG_URL_IMAGE", "http://addons.example:1628/addonsapp/img/addon.png")
                .putExtra("TMP_JSON", "http://addons.example:1628/addonsapp/tmp/1.json")
                .putExtra("tag_description", "Mobs Pack add-on for Minecraft PE")
                .putExtra("path", "Addons");
        preview = Robolectric.buildActivity(ActivityAddonPreview.class, intent).setup().get();
        // Waits for the download button to exist, so every test starts from a fully built preview.
        assertTrue(Host.idleUntil(() -> preview.findViewById(R.id.btn_download) != null));
    }

    @Test
    public void previewWithoutItsDetailSaysInternetError() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityAddonPreview.class)
                .putExtra("NAME", "Gone").putExtra("TMP_JSON", "http://addons.example:1628/addonsapp/tmp/missing.json");
        final ActivityAddonPreview gone = Robolectric.buildActivity(ActivityAddonPreview.class, intent).setup().get();
        assertTrue(Host.idleUntil(() -> gone.getString(R.string.internet_error).equals(ShadowToast.getTextOfLatestToast())));
        // Without its detail the preview never fills its pager.
        assertNull(((ViewPager) gone.findViewById(R.id.pager)).getAdapter());
    }

    private DownloadManager downloads() {
        return (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
    }

    @Test
    public void previewShowsTheItemAndSendsItsWindowOpenEvent() throws Exception {
        assertEquals("Mobs Pack", ((TextView) preview.findViewById(R.id.txt_name)).getText().toString());
        assertEquals("Mobs Pack add-on for Minecraft PE", ((TextView) preview.findViewById(R.id.txt_description)).getText().toString());
        // The ad view turns GONE only later, so this waits for it instead of checking once.
        assertTrue(Host.idleUntil(() -> preview.findViewById(R.id.rectangle_view).getVisibility() == android.view.View.GONE));
        boolean sent = false;
        // ExternalAnalyticsManager logs each event as its name, a space and its parameters, so a
        // Map of parameters appears as key=value pairs.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppMetrica")) {
            sent |= item.msg.startsWith("window.open") && item.msg.contains("name=Addons Description") && item.msg.contains("path=Addons");
        }
        assertTrue(sent);
    }

    @Test
    public void downloadQueuesTheFileAndItsBroadcastRaisesTheNotification() {
        preview.findViewById(R.id.btn_download).performClick();
        ShadowDownloadManager shadow = shadowOf(downloads());
        assertEquals(1, shadow.getRequestCount());
        long id = 0;
        while (shadow.getRequest(id) == null && id < 1000) id++;
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadow.getRequest(id));
        assertEquals("http://addons.example:1628/addonsapp/files/mobs_pack.zip", request.getUri().toString());
        // The file is named after the item's NAME with the URL's .zip extension, in the ZalneLia
        // folder the install tab lists.
        assertTrue(request.getDestination().getPath().endsWith("/ZalneLia/Mobs Pack.zip"));
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("ZalneLia/Mobs Pack"));
        boolean clickDownload = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppMetrica")) {
            clickDownload |= item.msg.startsWith("click_download") && item.msg.contains("Window=Addons Description");
        }
        assertTrue(clickDownload);

        // The completion broadcast must carry the same id the request got.
        preview.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        // Lets the receiver run before the notification is looked up.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Notification notification = shadowOf((NotificationManager) preview.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(455);
        assertNotNull(notification);
        assertEquals("Mobs Pack", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Download completed", notification.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void downloadWithoutConnectionOnlySaysSo() {
        // A null active network means no connection, and then no download may be queued.
        shadowOf((ConnectivityManager) preview.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        preview.findViewById(R.id.btn_download).performClick();
        assertEquals(0, shadowOf(downloads()).getRequestCount());
        assertEquals(preview.getString(R.string.internet_error), ShadowToast.getTextOfLatestToast());
        // Guards against an empty internet_error string, which would leave the check above proving
        // little.
        assertFalse(ShadowToast.getTextOfLatestToast().isEmpty());
    }
}
