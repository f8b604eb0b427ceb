package com.zalnelia.mcpe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zalnelia.mcpe.activitys.MainActivity;
import com.zalnelia.mcpe.adapters.AdapterZalneLia;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class InstallTest {
    /**
     * Every test lists and installs from this folder. The content URI checked in
     * mcpackOpensInMinecraftThroughTheProvider ends in ZalneLia/furniture.mcpack because of it.
     */
    private final File folder = new File(Environment.getExternalStorageDirectory(), "ZalneLia");
    private MainActivity activity;
    private RecyclerView list;

    @After
    public void backgroundWorkEnded() throws Exception {
        // Runs after every test, failing ones too.
        Host.settle();
    }

    @Before
    public void downloadedFiles() throws Exception {
        Host.startApp();
        folder.mkdirs();
        // the download manager's part: the downloaded files in place
        Files.copy(new File("stubs/www/addonsapp/files/mobs_pack.zip").toPath(), new File(folder, "mobs_pack.zip").toPath());
        Files.copy(new File("stubs/www/addonsapp/files/furniture.mcpack").toPath(), new File(folder, "furniture.mcpack").toPath());
        // 5 * 1024 * 1024 / 2 = 2,621,440 bytes of zeros, which the size column must show as "2.5
        // MB".
        Files.write(new File(folder, "notes.txt").toPath(), new byte[5 * 1024 * 1024 / 2]);
        // FileProvider keeps its roots from an earlier test's storage folder; a device starts afresh
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // sCache is a private static field, hence setAccessible and get(null). If the support
        // library renames it, getDeclaredField throws NoSuchFieldException and every test here
        // fails in setup.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /**
     * Returns the row whose title equals name, or fails with the name as message.
     * findViewHolderForAdapterPosition gives null for a position with no laid-out holder, so the
     * list must first be laid out with all its rows.
     */
    private View row(String name) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            if (((TextView) row.findViewById(R.id.title)).getText().toString().equals(name)) return row;
        }
        throw new AssertionError(name);
    }

    private void openInstallTab() {
        // Granted before the activity starts, so the tab lists the files.
        // installTabAsksForTheStoragePermission covers the case without it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        activity = Robolectric.setupActivity(MainActivity.class);
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1);
        list = activity.findViewById(R.id.modlist);
        // Without a layout pass the list has no view holders, and row() cannot find any.
        Host.layOut(list);
    }

    @Test
    public void installTabListsTheFilesWithSizesAndInstalledState() {
        // Marks furniture.mcpack installed before the tab is built, so its first bind already
        // shows it installed.
        AdapterZalneLia.saveSharedPreferencesLogList(RuntimeEnvironment.getApplication(), Collections.singletonList("furniture.mcpack"));
        openInstallTab();
        // Exactly the three files copied in setup. Anything else left in the folder changes this
        // count.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("2.5 MB", ((TextView) row("notes.txt").findViewById(R.id.size)).getText().toString());
        assertEquals(View.VISIBLE, row("mobs_pack.zip").findViewById(R.id.btn_install).getVisibility());
        assertEquals(View.VISIBLE, row("furniture.mcpack").findViewById(R.id.btn_installed).getVisibility());
        assertEquals(View.GONE, row("furniture.mcpack").findViewById(R.id.btn_install).getVisibility());
        // the installed row's holder, bound again to a row that is not installed, shows it so
        RecyclerView.ViewHolder installed = list.getChildViewHolder(row("furniture.mcpack"));
        // Holders are reused, so each bind must set both buttons, not only the buttons of
        // installed rows.
        list.getAdapter().bindViewHolder(installed, list.getChildAdapterPosition(row("mobs_pack.zip")));
        assertEquals(View.VISIBLE, installed.itemView.findViewById(R.id.btn_install).getVisibility());
        assertEquals(View.GONE, installed.itemView.findViewById(R.id.btn_installed).getVisibility());
    }

    @Test
    public void installTabAsksForTheStoragePermission() {
        // No permission is granted here, unlike in openInstallTab.
        activity = Robolectric.setupActivity(MainActivity.class);
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1);
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void zipIsUnpackedIntoBehaviorPacksAndKeptInstalled() throws Exception {
        // installed before, its file since removed: the record stays
        AdapterZalneLia.saveSharedPreferencesLogList(RuntimeEnvironment.getApplication(), Collections.singletonList("old_pack.zip"));
        openInstallTab();
        final View row = row("mobs_pack.zip");
        row.findViewById(R.id.btn_install).performClick();
        // Runs the work the click posted to the main thread, so the progress dialog exists before
        // it is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        final Dialog progress = ShadowDialog.getLatestDialog();
        assertNotNull(progress);
        // The row turns installed only when unpacking ends, and by then the dialog must be closed.
        assertTrue(Host.idleUntil(() -> row.findViewById(R.id.btn_installed).getVisibility() == View.VISIBLE));
        assertFalse(progress.isShowing());
        // The zip's file name becomes the folder under behavior_packs, and the archive's own top
        // folder mobs_pack sits inside it.
        File pack = new File(Environment.getExternalStorageDirectory(), "games/com.mojang/behavior_packs/mobs_pack.zip/mobs_pack");
        assertTrue(new File(pack, "manifest.json").isFile());
        assertTrue(new File(pack, "entities/zombie.json").isFile());
        assertTrue(AdapterZalneLia.loadSharedPreferencesLogList(activity).contains("mobs_pack.zip"));
        // A new install adds to the saved list. It does not drop entries whose files are gone.
        assertTrue(AdapterZalneLia.loadSharedPreferencesLogList(activity).contains("old_pack.zip"));
    }

    @Test
    public void mcpackOpensInMinecraftThroughTheProvider() {
        openInstallTab();
        View row = row("furniture.mcpack");
        row.findViewById(R.id.btn_install).performClick();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // This is a content URI from the app's FileProvider, not a file path. The read-grant flag
        // checked below lets the opening app read it.
        assertEquals("content://mod.master.for.mcpe.provider/external_files/ZalneLia/furniture.mcpack", open.getDataString());
        assertTrue((open.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // An mcpack counts as installed as soon as the viewer intent is started, with no
        // unpacking.
        assertEquals(View.VISIBLE, row.findViewById(R.id.btn_installed).getVisibility());
        assertTrue(AdapterZalneLia.loadSharedPreferencesLogList(activity).contains("furniture.mcpack"));
    }

    @Test
    public void withoutMinecraftOrWithAnotherTypeItOnlySaysSo() {
        openInstallTab();
        // With this set, starting an activity that nothing resolves throws
        // ActivityNotFoundException, as on a device without Minecraft.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        row("furniture.mcpack").findViewById(R.id.btn_install).performClick();
        assertEquals("Not found minecraft", ShadowToast.getTextOfLatestToast());
        // Nothing opened the file, so the row must not turn installed.
        assertEquals(View.GONE, row("furniture.mcpack").findViewById(R.id.btn_installed).getVisibility());
        row("notes.txt").findViewById(R.id.btn_install).performClick();
        // Any other extension only gets a toast naming it.
        assertEquals("this file: .txt", ShadowToast.getTextOfLatestToast());
    }
}
