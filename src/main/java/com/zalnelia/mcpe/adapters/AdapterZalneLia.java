/*
 * Lists downloaded mod files with install buttons and remembers installed names in
 * SharedPreferences. Each bind shows a file's name and size, then marks the row installed if its
 * name is in the stored list. Clicking install chooses a route by file extension. A zip is
 * unpacked under behavior_packs with a progress dialog, while mcaddon and mcpack files go to an
 * external app through a FileProvider URI. After a successful route, installString gets the name
 * and the whole list is written back through the static save and load helpers.
 */
package com.zalnelia.mcpe.adapters;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.leo618.zip.IZipCallback;
import com.leo618.zip.ZipManager;
import com.zalnelia.mcpe.R;
import com.zalnelia.mcpe.interfaces.Constants;
import com.zalnelia.mcpe.model.ModelInstallFiles;
import com.zalnelia.mcpe.untils.UtilsNative;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class AdapterZalneLia extends RecyclerView.Adapter<AdapterZalneLia.ViewHolder>
        implements Constants, View.OnClickListener {

    /**
     * Names installed, starting from the stored list; saving overwrites the stored list with this
     * one.
     */
    private List<String> installString = new ArrayList<>();
    /**
     * External storage root, which is the base of the unzip target folder.
     */
    private String dir_path = Environment.getExternalStorageDirectory().getAbsolutePath();

    /**
     * Created lazily by loadingShow and set back to null by loadingHide, so each install run gets
     * a fresh dialog.
     */
    public ProgressDialog mLoading;

    private Context context;
    private List<ModelInstallFiles> modInstall;
    private List<ModelInstallFiles> modInstallSaver;
    private int displayHeight;

    public AdapterZalneLia(Context context, List<ModelInstallFiles> modInstall) {
        this.context = context;
        this.modInstall = modInstall;
        // Starting from the stored names keeps earlier installs when the list is saved again.
        installString.addAll(loadSharedPreferencesLogList(context));
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        displayHeight = display.getHeight();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;

        switch (viewType) {
            case VIEW_TYPE_NATIVE:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_native, parent, false);
                break;
            default:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_install, parent, false);
        }

        loadSharedPreferencesLogList(context);
        return new ViewHolder(view);
    }

    /**
     * A progress of 0 or below, as from onStart's -1, shows the dialog without updating it; 42
     * sets the bar to 42 of 100 with the message "42%".
     */
    public void loadingShow(int progress) {
        if (mLoading == null) {
            mLoading = new ProgressDialog(context);
            mLoading.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mLoading.setMax(100);
        }

        if (progress > 0) {
            mLoading.setProgress(progress);
            mLoading.setMessage(String.valueOf(progress) + "%");
        }

        if (!mLoading.isShowing()) {
            mLoading.show();
        }
    }

    /**
     * Dismisses and drops the dialog only if it is showing; otherwise the dialog is left as is.
     */
    public void loadingHide() {
        if (mLoading != null && mLoading.isShowing()) {
            mLoading.dismiss();
            mLoading = null;
        }
    }

    public void toast(final String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // The list index is the holder's current adapter position. No ad rows exist here, so it is
        // used unchanged.
        position = holder.getAdapterPosition();
        final ModelInstallFiles item = modInstall.get(position);
        if (item != null) {

            if (holder.title != null) {
                holder.title.setText(item.getName());
            }

            if (holder.size != null) {
                String _size = String.valueOf(item.getSize());
                // Keeps the first three characters of the size text, so 1.5678 shows as "1.5" and
                // 25.4 as "25.". The text must be at least three characters long.
                final String size = _size.substring(0, 3);
                holder.size.setText(String.format(holder.itemView.getResources().getString(R.string.size), size));
            }

            // A recycled holder starts from the not-installed state; matching a stored name
            // switches the row to the installed button, and the name stays in installString.
            holder.install.setVisibility(View.VISIBLE);
            holder.installed.setVisibility(View.GONE);
            // The stored list is read again from SharedPreferences on each check, so it reflects
            // saves made by other rows.
            for (int i = 0; i < loadSharedPreferencesLogList(context).size(); i++) {
                if (item.getName().equals(loadSharedPreferencesLogList(context).get(i))) {
                    holder.install.setVisibility(View.GONE);
                    holder.installed.setVisibility(View.VISIBLE);
                    // The contains check keeps a name from being added twice when rows are
                    // re-bound.
                    if (!installString.contains(item.getName()))
                        installString.add(item.getName());
                }
            }

            if (holder.install != null) {
                holder.install.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The extension is the text after the last dot. A path with no dot uses
                        // the whole path and ends in the final else.
                        String path = item.getPath();
                        if (path.substring(path.lastIndexOf(".") + 1, path.length()).equals("zip")) {
                            // Target is a folder named after the full file name, so "dir/pack.zip"
                            // unpacks into ".../behavior_packs//pack.zip/".
                            ZipManager.unzip(path, dir_path + "/games/com.mojang/behavior_packs//"
                                    + path.substring(path.lastIndexOf("/") + 1, path.length()) + "/",
                                    new IZipCallback() {
                                        @Override
                                        public void onStart() {
                                            // -1 opens the dialog with no progress value set.
                                            loadingShow(-1);
                                        }

                                        @Override
                                        public void onProgress(int percentDone) {
                                            loadingShow(percentDone);
                                        }

                                        @Override
                                        public void onFinish(boolean success) {
                                            // Only a successful unzip marks the row installed and
                                            // saves it.
                                            if (success) {
                                                // The row turns installed and the name is saved only
                                                // when the unzip succeeds. The dialog closes and a
                                                // toast reports either outcome.
                                                holder.install.setVisibility(View.GONE);
                                                holder.installed.setVisibility(View.VISIBLE);
                                                installString.add(item.getName());
                                                saveSharedPreferencesLogList(context, installString);
                                            }
                                            loadingHide();
                                            toast(success ? "Установлено" : "Ошибка");
                                        }
                                    });
                        } else if (path.substring(path.lastIndexOf(".") + 1, path.length()).equals("mcaddon")) {

                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            String type = MimeTypeMap.getSingleton()
                                    .getMimeTypeFromExtension(path.substring(path.lastIndexOf(".") + 1));
                            // getUriForFile needs this authority to match a FileProvider declared
                            // for the app; the read-permission flag lets the receiving app open
                            // the file.
                            intent.setDataAndType(FileProvider.getUriForFile(context, "mod.master.for.mcpe.provider",
                                    new File(path)), type);
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            // startActivity throws when no app handles the type. The steps after
                            // it are skipped then, so the row stays not installed and nothing is
                            // saved.
                            try {
                                context.startActivity(intent);
                                installString.add(item.getName());
                                holder.install.setVisibility(View.GONE);
                                holder.installed.setVisibility(View.VISIBLE);
                                saveSharedPreferencesLogList(context, installString);

                            } catch (Exception e) {
                                Toast.makeText(context, "Not found minecraft", Toast.LENGTH_SHORT).show();
                            }
                        } else if (path.substring(path.lastIndexOf(".") + 1, path.length()).equals("mcpack")) {

                            // The same route as mcaddon, for .mcpack files.
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            String type = MimeTypeMap.getSingleton()
                                    .getMimeTypeFromExtension(path.substring(path.lastIndexOf(".") + 1));
                            intent.setDataAndType(FileProvider.getUriForFile(context, "mod.master.for.mcpe.provider",
                                    new File(path)), type);
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            try {
                                context.startActivity(intent);
                                installString.add(item.getName());
                                holder.install.setVisibility(View.GONE);
                                holder.installed.setVisibility(View.VISIBLE);
                                saveSharedPreferencesLogList(context, installString);
                            } catch (Exception e) {
                                Toast.makeText(context, "Not found minecraft", Toast.LENGTH_SHORT).show();
                            }
                        }
                        else {
                            // Any other extension is only reported in a toast.
                            Toast.makeText(context, "this file: ." + path.substring(path.lastIndexOf(".") + 1, path.length()), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        return modInstall.size();
    }

    /**
     * Fields come from item_install; the bind relies on btn_install and btn_installed being
     * present.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView title, size;
        Button install, installed;
        View parentView;

        ViewHolder(View v) {
            super(v);
            parentView = v;
            title = v.findViewById(R.id.title);
            size = v.findViewById(R.id.size);
            install = v.findViewById(R.id.btn_install);
            installed = v.findViewById(R.id.btn_installed);
        }
    }

    /**
     * Because every row is normal, item_native is never inflated for this list.
     */
    @Override
    public int getItemViewType(int position) {
        // Always VIEW_TYPE_NORMAL, so only item_install rows are inflated and the ad click
        // handler is never reached from this list.
        return VIEW_TYPE_NORMAL;
    }

    // On Click ADS
    @Override
    public void onClick(View view) {
        // This is kept for the listener interface; with no ad rows, nothing here registers it.
        switch (view.getId()) {
            case R.id.native_cta:
            case R.id.native_main_image:
                UtilsNative.click();
                break;
        }
    }

    /**
     * Serializes the whole list as a JSON array under "installed", replacing what was stored.
     * commit writes synchronously.
     */
    public static void saveSharedPreferencesLogList(Context context, List<String> mlist) {
        SharedPreferences mPrefs = context.getSharedPreferences("InstallMod", Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = mPrefs.edit();
        Gson gson = new Gson();
        String json = gson.toJson(mlist);
        mEditor.putString("installed", json);
        mEditor.commit();
    }

    /**
     * No stored value gives an empty list; otherwise Gson parses the JSON back into a
     * List<String>. Each call returns a newly built list.
     */
    public static List<String> loadSharedPreferencesLogList(Context context) {
        List<String> mlist = new ArrayList<>();
        SharedPreferences mPrefs = context.getSharedPreferences("InstallMod", Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String json = mPrefs.getString("installed", "");
        if (json.isEmpty()) {
            mlist = new ArrayList<>();
        } else {
            Type type = new TypeToken<List<String>>() {
            }.getType();
            mlist = gson.fromJson(json, type);
        }
        return mlist;
    }
}
