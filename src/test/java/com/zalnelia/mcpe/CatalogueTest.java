package com.zalnelia.mcpe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zalnelia.mcpe.activitys.ActivityAddonPreview;
import com.zalnelia.mcpe.activitys.MainActivity;
import com.zalnelia.mcpe.adapters.AdapterAddonCategory;
import com.zalnelia.mcpe.adapters.AdapterTopCategory;
import com.zalnelia.mcpe.model.ModelModAddonCategory;
import com.zalnelia.mcpe.untils.UtilsJsonParser;
import com.zalnelia.mcpe.untils.UtilsNative;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Teardown clears the static native-ad state, so each test starts with the ad row hidden. Only the
 * last test sets an ad.
 */
@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {
    private MainActivity activity;

    @Before
    public void start() throws Exception {
        Host.startApp();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @After
    public void noAds() throws Exception {
        Host.settle();
        UtilsNative.ads.clear();
        UtilsNative.state = -1;
    }

    /**
     * This picks the page, polls until its list has an adapter, then lays the list out so that
     * every row is bound. findViewHolderForAdapterPosition returns null for a row that is not
     * bound.
     */
    private RecyclerView loadedList(int page, final int id) throws Exception {
        activity = Robolectric.setupActivity(MainActivity.class);
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(page);
        assertTrue(Host.idleUntil(() -> {
            RecyclerView list = activity.findViewById(id);
            return list != null && list.getAdapter() != null;
        }));
        RecyclerView list = activity.findViewById(id);
        Host.layOut(list);
        return list;
    }

    private static JSONArray catalogue() throws Exception {
        return new JSONArray(new String(Files.readAllBytes(new File("stubs/www/addonsapp/api/addons/index").toPath())));
    }

    private static String text(RecyclerView list, int position, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void topTabLoadsTheCatalogueFromTheStandIn() throws Exception {
        RecyclerView all = loadedList(0, R.id.list_1);
        assertEquals(View.GONE, activity.findViewById(R.id.loading_data).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.data).getVisibility());
        // 12 catalogue items plus one ad row gives 13 rows.
        assertEquals(12 + 1, all.getAdapter().getItemCount());
        assertEquals("Mobs Pack", text(all, 0, R.id.title));
        assertEquals(11 + 1, ((RecyclerView) activity.findViewById(R.id.list_2)).getAdapter().getItemCount());
        assertEquals(11 + 1, ((RecyclerView) activity.findViewById(R.id.list_3)).getAdapter().getItemCount());
    }

    @Test
    public void moreTabListsDistinctItemsWithAHiddenAdSlotAtTheTenthRow() throws Exception {
        RecyclerView list = loadedList(2, R.id.list);
        int rows = list.getAdapter().getItemCount();
        // 11 items plus the ad row gives 12 rows.
        assertEquals(11 + 1, rows);
        Set<String> titles = new HashSet<>();
        for (int i = 0; i < rows; i++) {
            // Row 9, the tenth, is the ad row. The other 11 rows must carry 11 different titles.
            if (i == 9) continue;
            titles.add(text(list, i, R.id.title));
            assertTrue(text(list, i, R.id.description).endsWith("add-on for Minecraft PE"));
        }
        assertEquals(11, titles.size());
        assertEquals(1, list.getAdapter().getItemViewType(9));
        // No native ad is loaded, so the slot stays hidden.
        assertEquals(View.GONE, list.findViewHolderForAdapterPosition(9).itemView.findViewById(R.id.native_outer_view).getVisibility());
    }

    @Test
    public void itemsGetTheirTagsFromTheirTmpJson() throws Exception {
        final List<ModelModAddonCategory> items = UtilsJsonParser.parserJsonModAddon(catalogue(), RuntimeEnvironment.getApplication());
        assertEquals(12, items.size());
        assertTrue(Host.idleUntil(() -> {
            // Tags are filled in the background from each item's tmp JSON, so the test waits until
            // every item has at least two.
            for (ModelModAddonCategory item : items) if (item.getTag().size() < 2) return false;
            return true;
        }));
        assertEquals("addon", items.get(2).getTag().get(0));
        assertEquals("dragons", items.get(2).getTag().get(1));
        // The twelfth item has a cost, which makes it the paid one.
        assertEquals(3, items.get(11).getCost());
    }

    @Test
    public void freeItemOpensItsPreviewAndPaidItemOpensNothing() throws Exception {
        RecyclerView all = loadedList(0, R.id.list_1);
        all.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_detail).performClick();
        Intent preview = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ActivityAddonPreview.class.getName(), preview.getComponent().getClassName());
        assertEquals("Mobs Pack", preview.getStringExtra("NAME"));
        assertEquals("http://addons.example:1628/addonsapp/tmp/1.json", preview.getStringExtra("TMP_JSON"));
        assertEquals("http://addons.example:1628/addonsapp/img/addon.png", preview.getStringExtra("TAG_URL_IMAGE"));
        assertEquals("Mobs Pack add-on for Minecraft PE", preview.getStringExtra("tag_description"));
        assertEquals("Addons", preview.getStringExtra("path"));

        // Row 12 is the last of the 13 rows. The paid item keeps it after the ad row at 9.
        all.scrollToPosition(12);
        Host.layOut(all);
        assertEquals("Paid Mega Pack", text(all, 12, R.id.title));
        all.findViewHolderForAdapterPosition(12).itemView.findViewById(R.id.btn_detail).performClick();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // a free item's row bound again to the paid item opens nothing either, in both lists
        List<ModelModAddonCategory> items = UtilsJsonParser.parserJsonModAddon(catalogue(), activity);
        for (RecyclerView.Adapter adapter : new RecyclerView.Adapter[]{all.getAdapter(), new AdapterAddonCategory(activity, items)}) {
            all.setAdapter(adapter);
            Host.layOut(all);
            RecyclerView.ViewHolder free = all.findViewHolderForAdapterPosition(0);
            // Binding the free item's row to the paid item must replace its click handler. If it
            // did not, the click would still open the free preview.
            adapter.bindViewHolder(free, 12);
            free.itemView.findViewById(R.id.btn_detail).performClick();
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        }
        // nineteen items need two ad rows, and the last item keeps its row
        List<ModelModAddonCategory> nineteen = new ArrayList<>(items);
        // 12 items plus the first 7 gives 19 items; with two ad rows, that makes 21.
        nineteen.addAll(items.subList(0, 7));
        assertEquals(21, new AdapterTopCategory(activity, nineteen).getItemCount());
        assertEquals(21, new AdapterAddonCategory(activity, nineteen).getItemCount());
    }

    @Test
    public void adRowShowsTheAdFiresItsBeaconsAndTracksImpressionAndClick() throws Exception {
        final String beacon = "http://ads.sdkhost.example/beacon/native?n=" + System.nanoTime();
        // With one ad held and state set to 0, the ad row shows that ad.
        UtilsNative.ads.add(new JSONObject().put("title", "Ad title").put("description", "Ad text")
                .put("image", "http://ads.sdkhost.example/img/offer.png").put("url", "http://ads.sdkhost.example/landing")
                .put("beacons", new JSONArray().put(beacon)));
        UtilsNative.state = 0;
        // The log keeps earlier events, so only growth past these counts is checked.
        final int impressions = Host.requests("event=i").size();
        final int clicks = Host.requests("event=cl").size();

        RecyclerView list = loadedList(2, R.id.list);
        View ad = list.findViewHolderForAdapterPosition(9).itemView;
        assertEquals(View.VISIBLE, ad.findViewById(R.id.native_outer_view).getVisibility());
        assertEquals("Ad title", ((TextView) ad.findViewById(R.id.native_title)).getText().toString());
        assertEquals("Ad text", ((TextView) ad.findViewById(R.id.native_text)).getText().toString());
        assertTrue(Host.idleUntil(() -> !Host.requests(beacon.substring(27)).isEmpty()));
        assertTrue(Host.idleUntil(() -> Host.requests("event=i").size() > impressions));
        assertTrue(Host.requests("event=i").get(Host.requests("event=i").size() - 1).contains("placement=nr_game"));

        ad.findViewById(R.id.native_cta).performClick();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The call-to-action starts an activity with the ad's url as its data.
        assertEquals("http://ads.sdkhost.example/landing", open.getDataString());
        assertTrue(Host.idleUntil(() -> Host.requests("event=cl").size() > clicks));
        assertTrue(Host.requests("event=cl").get(Host.requests("event=cl").size() - 1).contains("placement=nr_game"));
    }
}
