/*
 * Shows one addon's name, image and description from its fragment arguments, picks a small or
 * regular layout from the screen diagonal, and downloads the addon file through the system
 * DownloadManager when the download button is tapped. onCreateView measures the screen, inflates
 * the layout, registers a completion receiver on the host activity and fills the views, and
 * onDestroy unregisters that receiver. Each enqueued download id goes into a list that the
 * receiver drains, and one notification is posted when that list becomes empty. A 300x250 ad view,
 * when the layout has one, is loaded and then shown or hidden by its load result.
 */
package com.zalnelia.mcpe.fragments;

import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evromex.sdk.ad.tracking.ModernDataTask;
import com.inappertising.ads.views.BannerView;
import com.inappertising.ads.views.RectangleView;
import com.zalnelia.mcpe.R;
import com.zalnelia.mcpe.untils.BannerUtils;
import com.zalnelia.mcpe.untils.UtilsAnalytics;
import com.squareup.picasso.Picasso;
import com.unity3d.ads.properties.ClientProperties;

import java.io.File;
import java.util.ArrayList;

public class FragmentAddonPreview extends FragmentBase implements View.OnClickListener {

    public static Class<InstallFragment> instFragment;
    /**
     * Id returned by the most recent enqueue call; each id is also appended to list.
     */
    private long refid;
    /**
     * Rounded screen diagonal in inches, set by getScreenInch before the layout is chosen.
     */
    private int screenInch;
    /**
     * Ids of downloads enqueued from this fragment that the receiver has not yet seen complete.
     */
    ArrayList<Long> list = new ArrayList<>();

    /**
     * Packs the five strings into the arguments Bundle under the shared TAG_ keys; initView,
     * onClick and the receiver all read them back through getArguments().
     */
    public static FragmentAddonPreview newInstance(String name, String image, String size,
                                                   String urlFile, String description) {
        Bundle b = new Bundle();
        b.putString(TAG_NAME, name);
        b.putString(TAG_URL_IMAGE, image);
        b.putString(TAG_SIZE, size);
        b.putString(TAG_FILE_DOWNLOAD_URL, urlFile);
        b.putString(TAG_DESCRIPTION, description);
        FragmentAddonPreview f = new FragmentAddonPreview();
        f.setArguments(b);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must run before inflation because it sets screenInch; it calls getActivity(), so the
        // fragment has to be attached.
        getScreenInch();
        // A diagonal of 6 inches or less still gets the small layout, for example a computed 5.51
        // that rounds to 6.
        if (screenInch <= 6) {
            view = inflater.inflate(R.layout.fragment_addon_preview_small, container, false);
        } else {
            view = inflater.inflate(R.layout.fragment_addon_preview, container, false);
        }
        // The receiver is registered on the activity, so onDestroy must unregister it to pair with
        // this call.
        activity.registerReceiver(onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        initView();
        return view;
    }

    BroadcastReceiver onComplete = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctxt, Intent intent) {
            // Falls back to -1 when the intent carries no download id.
            long referenceId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            Log.e("IN", "" + referenceId);
            // A long cannot narrow to an int index, so it is boxed and remove(Object) drops the
            // matching Long; an id not in the list leaves the list unchanged.
            list.remove(referenceId);
            // With several downloads in flight, only the completion that empties the list posts
            // the notification.
            if (list.isEmpty()) {
                Log.e("INSIDE", "" + referenceId);
                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(ClientProperties.getApplicationContext())
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle(getArguments().getString(TAG_NAME))
                        .setContentText("Download completed");
                NotificationManager mNotificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
                // The fixed id 455 makes each new notification replace any earlier one with the
                // same id.
                mNotificationManager.notify(455, mBuilder.build());
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_download:
                // Without a network connection no request is made and only the internet error
                // toast appears.
                if (ModernDataTask.isInternetConnected(activity)) {
                    UtilsAnalytics.sendEventClickDownload(activity, ACTIVITY_ADDONS_DESCRIPTION);
                    String getFileurl = getArguments().getString(TAG_FILE_DOWNLOAD_URL);
                    String extension = getFileurl.substring(getFileurl.lastIndexOf(".") + 1, getFileurl.length());
                    DownloadManager downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
                    Uri uri = Uri.parse(getFileurl);
                    DownloadManager.Request request = new DownloadManager.Request(uri);
                    // Saves into the ZalneLia folder on external storage under the addon name plus
                    // the extension, passed through toFileName so the name cannot add path
                    // segments.
                    request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
                            .setDestinationUri(Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/ZalneLia",
                                    toFileName(getArguments().getString(TAG_NAME) + "." + extension))));
                    // enqueue returns an id at once; the transfer runs in the system service, and
                    // its completion reaches onComplete.
                    refid = downloadManager.enqueue(request);
                    list.add(refid);
                    // The path in the toast shows only the raw name, without the extension or the
                    // toFileName changes.
                    Toast.makeText(getContext(), getString(R.string.download_toast) + " " +
                            Environment.getExternalStorageDirectory() + File.separator
                            + "ZalneLia/"
                            + getArguments().getString(TAG_NAME), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getContext(), getString(R.string.internet_error), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Turns both slash kinds into underscores, so "Red/Blue" becomes "Red_Blue"; a bare "." or
     * ".." becomes "_" or "__" so it cannot name the current or parent folder.
     */
    private static String toFileName(String name) {
        String fileName = name.replace('/', '_').replace('\\', '_');
        if (fileName.equals(".") || fileName.equals("..")) {
            fileName = fileName.replace('.', '_');
        }
        return fileName;
    }

    private void initView() {
        ((TextView) view.findViewById(R.id.txt_name)).setText(getArguments().getString(TAG_NAME));
        ImageView img = view.findViewById(R.id.image);
        String url = getArguments().getString(TAG_URL_IMAGE);
        // RGB_565 stores two bytes per pixel with no alpha; the placeholder colour shows until
        // Picasso finishes loading into the view.
        Picasso.get()
                .load(url)
                .config(Bitmap.Config.RGB_565)
                .placeholder(R.color.color_load_image)
                .into(img);

        ((TextView) view.findViewById(R.id.txt_description)).setText(getArguments().getString(TAG_DESCRIPTION));
        view.findViewById(R.id.btn_download).setOnClickListener(this);
        final RectangleView rectangleView = view.findViewById(R.id.rectangle_view);
        init300x250(rectangleView);
    }

    private void init300x250(final RectangleView rectangleView) {
        // The inflated layout may have no view with this id, and in that case no ad is loaded.
        if (rectangleView != null) {
            rectangleView.loadAd(BannerUtils.getAdParams300(getContext()));
            rectangleView.setLoadingOnBackground(true);
            // Visibility follows the load result: the view is shown on success and gone on
            // failure.
            rectangleView.setListener(new BannerView.Listener() {
                @Override
                public void onAdLoaded() {
                    rectangleView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdLoadFailed() {
                    rectangleView.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Works out each side in inches as pixels divided by dpi and takes the diagonal. A fraction of
     * .5 or more rounds up only when the width is over 500 pixels; otherwise the value is
     * truncated. Example: 1080x1920 at 400 dpi gives 2.7 and 4.8 inches, a diagonal of about 5.51
     * and a width of 1080, so the result is 6.
     */
    public void getScreenInch() {
        screenInch = 4;
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Refills metrics from the default display, overwriting the values taken from resources.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        float xDpi = metrics.xdpi;
        float yDpi = metrics.ydpi;
        float widthInches = width / xDpi;
        float heightInches = height / yDpi;
        double diagonal = Math.sqrt(Math.pow(widthInches, 2.0) + Math.pow(heightInches, 2.0));
        if (diagonal % 1.0 >= 0.5) {
            if (metrics.widthPixels > 500) {
                screenInch = (int) diagonal + 1;
            } else {
                screenInch = (int) diagonal;
            }
        } else {
            screenInch = (int) diagonal;
        }
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreateView; getActivity() must still be non-null at
        // this point.
        getActivity().unregisterReceiver(onComplete);
        super.onDestroy();
    }
}
