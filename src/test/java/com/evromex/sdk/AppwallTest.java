package com.evromex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evromex.sdk.ad.AdManager;
import com.evromex.sdk.receivers.AppInstallReceiver;
import com.evromex.sdk.ui.AppwallActivity;
import com.evromex.sdk.utils.OfferWallUtils;
import com.zalnelia.mcpe.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * What Host records can outlast a test, so tests take counts before acting and check for growth
 * rather than for an absolute number.
 */
@RunWith(RobolectricTestRunner.class)
public class AppwallTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<AppwallActivity> opened;
    private AppwallActivity wall;
    private RecyclerView list;

    @Before
    public void providers() throws Exception {
        Host.startApp();
    }

    @After
    public void standInOffers() throws Exception {
        Host.settle();
        // hardcodeUrlJSON is static and outlives the test, so it is cleared here; otherwise the
        // next test would load the empty or down route.
        AdManager.hardcodeUrlJSON = null;
    }

    private void openWall() throws Exception {
        opened = Robolectric.buildActivity(AppwallActivity.class).setup();
        wall = opened.get();
        list = wall.findViewById(R.id.recycler_view_appwall);
        // The adapter is set only once the load finishes, so wait for it; layOut then lets
        // findViewHolderForAdapterPosition return holders instead of null.
        assertTrue(Host.idleUntil(() -> list.getAdapter() != null));
        Host.layOut(list);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * The root view is taken before the click, because the click must close the dialog, as the
     * assertion checks.
     */
    private View tapOfferAndItsButton(int position) {
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        View button = dialog.findViewById(R.id.button);
        View content = button.getRootView();
        button.performClick();
        assertFalse(dialog.isShowing());
        return content;
    }

    /** The system's part: the package-added broadcast reaches the SDK's manifest receiver. */
    private void packageAdded(String packageName) {
        // Called directly with the intent the system would send: ACTION_PACKAGE_ADDED and a
        // "package:" URI.
        new AppInstallReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName)));
    }

    private SharedPreferences installs() {
        // The name must match the file the SDK keeps its installs in.
        return app.getSharedPreferences("EVROMEX_APP_INSTALLS", Context.MODE_PRIVATE);
    }

    @Test
    public void appwallListsTheStandInOffersAndTracksThem() throws Exception {
        // Taken before the wall opens; the last assertion needs a new request beyond this count.
        final int impressions = Host.requests("request_type=crosspormo").size();
        openWall();
        assertEquals("Free apps of the day", ((Toolbar) wall.findViewById(R.id.toolbar)).getTitle().toString());
        assertEquals(2, list.getAdapter().getItemCount());
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Puzzle Quest", text(first, R.id.appwall_item_title));
        assertEquals("Install and open", text(first, R.id.appwall_item_description));
        assertEquals("5", text(first, R.id.appwall_coins_count));
        assertEquals("10", text(list.findViewHolderForAdapterPosition(1).itemView, R.id.appwall_coins_count));
        assertEquals(View.GONE, wall.findViewById(R.id.loading_data).getVisibility());
        // Pixels and impressions go out off the main thread, so they are awaited rather than
        // checked at once.
        assertTrue(Host.idleUntil(() -> !Host.requests("/pixel/imp?offer=2").isEmpty()));
        assertTrue(Host.idleUntil(() -> Host.requests("request_type=crosspormo").size() > impressions));
    }

    @Test
    public void shareTextHeaderRowIsAddedOnceAndLoadMoreAddsItsRow() throws Exception {
        app.getSharedPreferences("APPWALL_PREFS", 0).edit().putString("share_result_text", "Share").commit();
        openWall();
        // The share text adds a header row with an empty title before the two offers: 1 + 2 = 3.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("", text(list.findViewHolderForAdapterPosition(0).itemView, R.id.appwall_item_title));
        final RecyclerView.Adapter<?> first = list.getAdapter();
        wall.onLoadMore();
        // Load more replaces the adapter instead of changing it, hence the identity check; its row
        // makes 4.
        assertTrue(Host.idleUntil(() -> list.getAdapter() != first));
        assertEquals(4, list.getAdapter().getItemCount());
    }

    @Test
    public void payloadWithoutGlobalOptionsKeepsItsOffers() {
        // Only a campaign list, with no global options object; the offer must still come through.
        String json = "{\"campaings\":[{\"title\":\"Solo\",\"packagename\":\"com.example.solo\",\"coins\":50}]}";
        AppwallActivity.JsonHolder holder = OfferWallUtils.getAppWallList(json, null, app, true, 1);
        assertEquals(1, holder.getAppwallItems().size());
        assertEquals("Solo", holder.getAppwallItems().get(0).getTitle());
    }

    @Test
    public void installedPackageIsLeftOut() throws Exception {
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.puzzle";
        shadowOf(app.getPackageManager()).installPackage(installed);
        openWall();
        // Two offers, one of them installed: 2 - 1 = 1, and Racing Star moves to row 0.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Racing Star", text(list.findViewHolderForAdapterPosition(0).itemView, R.id.appwall_item_title));
    }

    @Test
    public void withoutConnectionTheSettingsButtonShows() {
        // A null active network reads as "none", so the wall shows the settings button without
        // waiting on any request.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        wall = Robolectric.setupActivity(AppwallActivity.class);
        assertEquals(View.VISIBLE, wall.findViewById(R.id.not_internet_connection_layout).getVisibility());
        wall.findViewById(R.id.button_internet_connection).performClick();
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void noOffersSaysNoApps() throws Exception {
        AdManager.hardcodeUrlJSON = "http://ads.sdkhost.example/ad/1.0/empty.json";
        wall = Robolectric.setupActivity(AppwallActivity.class);
        assertTrue(Host.idleUntil(() -> wall.findViewById(R.id.line_internet_connection).getVisibility() == View.VISIBLE));
        // The no-apps text appears in the view that otherwise holds the connection message.
        assertEquals(wall.getString(R.string.evromex_title_no_apps), text(wall.getWindow().getDecorView(), R.id.line_internet_connection));
    }

    @Test
    public void hostThatStaysDownEndsInNoApps() throws Exception {
        AdManager.hardcodeUrlJSON = "http://ads.sdkhost.example/ad/1.0/down.json";
        wall = Robolectric.setupActivity(AppwallActivity.class);
        assertTrue(Host.idleUntil(() -> wall.findViewById(R.id.line_internet_connection).getVisibility() == View.VISIBLE));
        // A route that keeps failing ends like an empty answer: loader hidden, no-apps text shown.
        assertEquals(View.GONE, wall.findViewById(R.id.loading_data).getVisibility());
        assertEquals(wall.getString(R.string.evromex_title_no_apps), text(wall.getWindow().getDecorView(), R.id.line_internet_connection));
    }

    @Test
    public void offersOfARetryAreListedAfterAnEmptyPlaceholderRow() throws Exception {
        final int before = Host.requests("/ad/1.0/down.json").size();
        AdManager.hardcodeUrlJSON = "http://ads.sdkhost.example/ad/1.0/down.json";
        // Only create() runs, so the first load starts before the wall is shown.
        ActivityController<AppwallActivity> opening = Robolectric.buildActivity(AppwallActivity.class).create();
        // the main looper waits while the first load fails, so the retry that it starts answers
        for (int i = 0; i < 200 && Host.requests("/ad/1.0/down.json").size() == before; i++) Thread.sleep(100);
        // Cleared only after the failing request was seen, so the retry goes to the default route.
        AdManager.hardcodeUrlJSON = null;
        wall = opening.start().postCreate(null).resume().visible().get();
        list = wall.findViewById(R.id.recycler_view_appwall);
        assertTrue(Host.idleUntil(() -> list.getAdapter() != null));
        Host.layOut(list);
        // Row 0 is the empty placeholder, then the offers: with 3 rows, offer is 1 for Puzzle
        // Quest, and Racing Star sits at 2.
        final int offer = list.getAdapter().getItemCount() - 2;
        assertTrue(offer > 0);
        RecyclerView.ViewHolder placeholder = list.findViewHolderForAdapterPosition(0);
        assertEquals("", text(placeholder.itemView, R.id.appwall_item_title));
        assertEquals("Racing Star", text(list.findViewHolderForAdapterPosition(offer + 1).itemView, R.id.appwall_item_title));

        // Binds an offer into the placeholder's holder to check that a reused empty row shows the
        // whole offer: text, icon and dialog.
        list.getAdapter().bindViewHolder(placeholder, offer);
        assertEquals("Puzzle Quest", text(placeholder.itemView, R.id.appwall_item_title));
        assertEquals("Install and open", text(placeholder.itemView, R.id.appwall_item_description));
        assertEquals("5", text(placeholder.itemView, R.id.appwall_coins_count));
        final ImageView icon = placeholder.itemView.findViewById(R.id.appwall_item_icon);
        // The icon loads asynchronously, so it is awaited.
        assertTrue(Host.idleUntil(() -> icon.getDrawable() != null));
        placeholder.itemView.performClick();
        assertEquals("Puzzle Quest", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.appwall_item_title));
    }

    @Test
    public void storeOfferOpensAtOnceAndKeepsItsClick() throws Exception {
        openWall();
        final int clicks = Host.requests("event=cl").size();
        View dialog = tapOfferAndItsButton(0);
        assertEquals("Install and open", text(dialog, R.id.appwall_task_description));
        assertEquals("5", text(dialog, R.id.appwall_coins_count));
        // PAYOUT holds the offer's coins, 5, as soon as the button is tapped.
        assertEquals(5, installs().getInt("PAYOUT", 0));
        Intent store = shadowOf(app).getNextStartedActivity();
        // The referrer is encoded into one parameter: utm=wall&click=pz123 becomes
        // utm%3Dwall%26click%3Dpz123, and hl=en follows it.
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.example.puzzle&referrer=utm%3Dwall%26click%3Dpz123&hl=en"), store.getData());
        // clickId is the click= value taken from that referrer.
        assertEquals("pz123", app.getSharedPreferences("APPWALL_PREFS", 0).getString("clickId", ""));
        assertTrue(installs().getString("adParametersDrawerContentView", "").contains("com.example.puzzle"));
        assertTrue(Host.idleUntil(() -> !Host.requests("/pixel/click?offer=1").isEmpty()));
        assertTrue(Host.idleUntil(() -> Host.requests("event=cl").size() > clicks));

        // a store link without a click marker keeps no click id
        wall.showMarket("com.example.plain", "market://details?id=com.example.plain", null);
        // A null default would show a missing key; the empty string shows the key was written
        // empty.
        assertEquals("", app.getSharedPreferences("APPWALL_PREFS", 0).getString("clickId", null));
        // a wall left before the install is no longer told of it
        opened.pause().stop().destroy();
        packageAdded("com.example.plain");
        assertFalse(wall.isFinishing());
    }

    @Test
    public void redirectOfferIsResolvedThenOpenedAndItsInstallRewarded() throws Exception {
        openWall();
        tapOfferAndItsButton(1);
        // The redirect is resolved off the main thread; peek waits without taking the intent,
        // which the next line then takes.
        assertTrue(Host.idleUntil(() -> {
            Intent started = shadowOf(app).peekNextStartedActivity();
            return started != null && "market".equals(started.getScheme());
        }));
        assertEquals("market://details?id=com.example.racing&referrer=click%3Drc456&hl=en", shadowOf(app).getNextStartedActivity().getDataString());
        assertEquals("rc456", app.getSharedPreferences("APPWALL_PREFS", 0).getString("clickId", ""));

        final int installs = Host.requests("event=install").size();
        // another app's install leaves the offer waiting
        packageAdded("com.example.other");
        assertFalse(wall.isFinishing());
        // The offer stays kept until its own package is installed.
        assertTrue(installs().getString("adParametersDrawerContentView", "").contains("com.example.racing"));
        packageAdded("com.example.racing");
        assertTrue(Host.idleUntil(() -> !Host.requests("click=rc456").isEmpty()));
        String ping = Host.requests("click=rc456").get(Host.requests("click=rc456").size() - 1);
        // The install ping for the kept click goes to its own host and port, over TLS.
        assertTrue(ping.startsWith("GET installs.example:1628 /install?") && ping.endsWith(" over tls"));
        // The wall finishes once its offer is installed.
        assertTrue(wall.isFinishing());
        assertTrue(Host.idleUntil(() -> Host.requests("event=install").size() > installs));
        // The install event names the installed package.
        assertTrue(Host.requests("event=install").get(installs).contains("info=com.example.racing"));
        // Emptied after the reward, leaving no offer waiting.
        assertEquals("", installs().getString("adParametersDrawerContentView", null));
    }

    @Test
    public void installWithNothingKeptOnlyPings() throws Exception {
        final int installs = Host.requests("event=install").size();
        final int pings = Host.requests("installs.example:1628 /install").size();
        packageAdded("com.example.other");
        assertTrue(Host.idleUntil(() -> Host.requests("installs.example:1628 /install").size() > pings));
        // A false idleUntil means it waited and saw no install event; with nothing kept, only the
        // ping goes out.
        assertFalse(Host.idleUntil(() -> Host.requests("event=install").size() > installs));
    }
}
