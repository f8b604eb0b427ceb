/*
 * Shows an offer wall. After a connection check it builds ad options, fetches crosspromo JSON on a
 * background task, parses the offers into rows, and shows them in one column in portrait or two in
 * landscape. Failed loads move through the ad options, then reload with null placeholder rows
 * until three exist. Tapping a row opens an offer dialog whose button fires click pixels, stores
 * the coin payout, and opens the store either directly or after a timed redirect wait. While
 * incentivized, an install event finishes the activity.
 */
package com.evromex.sdk.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.PersistableBundle;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evromex.sdk.R;
import com.evromex.sdk.ad.Ad;
import com.evromex.sdk.ad.AdHelper;
import com.evromex.sdk.ad.AdManager;
import com.evromex.sdk.ad.AdOptions;
import com.evromex.sdk.ad.mediation.AdAdapter;
import com.evromex.sdk.ad.tracking.ModernDataTask;
import com.evromex.sdk.adapters.RecyclerAdapter;
import com.evromex.sdk.listeners.AppwallListener;
import com.evromex.sdk.listeners.AppwallRewardListener;
import com.evromex.sdk.models.AppwallItem;
import com.evromex.sdk.receivers.AppInstallReceiver;
import com.evromex.sdk.ui.views.BoxLoaderView;
import com.evromex.sdk.utils.AnalyticsUtils;
import com.evromex.sdk.utils.AppwallAnalyticsHelper;
import com.evromex.sdk.utils.D;
import com.evromex.sdk.utils.Executor;
import com.evromex.sdk.utils.ImageUtils;
import com.evromex.sdk.utils.OfferWallUtils;
import com.evromex.sdk.utils.PixelLoader;
import com.evromex.sdk.utils.RedirectURL;
import com.evromex.sdk.utils.SharedPreferencesFile;
import com.evromex.sdk.utils.ThreadTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class AppwallActivity extends AppCompatActivity implements AppwallListener, AppwallRewardListener {


    /**
     * Rows handed to the RecyclerAdapter. Null entries are placeholders, either header slots or
     * pending load-more rows, and parsed items are appended only when no equal item is already
     * present.
     */
    private List<AppwallItem> appwallItemList = new ArrayList<>();
    private List<AppwallItem> appwallParsedList;
    /**
     * Ads left to try in the current fallback chain, counted from the chosen ad's position to the
     * end of the option list. It is reset by onCompletedOpts and decremented on each failed load.
     */
    private int countNetwork;
    /**
     * Cleared by the first parseApps so the header placeholders are added only once.
     */
    private boolean isFirstTime = true;
    private boolean isInfinite = true;
    private boolean isNeedBigOffer = false;
    /**
     * Multiplier applied to payouts for display and storage. It is replaced by the COINS_FACTOR
     * intent extra whenever extras exist, with 1 as the default.
     */
    private double incentFactor = 1;
    /**
     * Decides whether install events are observed and is passed into ad parameter and analytics
     * building.
     */
    private boolean isIncent = true;
    /**
     * Set by onInstallOffer so that onDestroy does not remove the install observer a second time.
     */
    private boolean isFinishedByInstall = false;

    private AlertDialog dialog;
    private CountDownTimer countDownTimer;

    /**
     * The crosspromo load in flight, or null when none is running; onCompletedOpts starts a new
     * one only when this is null.
     */
    private LoadAdTask loadTask;

    private Ad nextAd;

    private Toolbar toolbar;
    private AdAdapter adAdapter;

    private RecyclerView recyclerView;

    private View buttonInternetConnection;
    private LinearLayout notInternetConnectionLayout;
    private TextView lineInternetConnection;
    private boolean orientationLand = false;

    /**
     * Parsed wall response: the title shown in the toolbar and the offer items.
     */
    public static class JsonHolder {
        private String title = "";
        private List<AppwallItem> appwallItems;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public List<AppwallItem> getAppwallItems() {
            return appwallItems;
        }

        public void setAppwallItems(List<AppwallItem> appwallItems) {
            this.appwallItems = appwallItems;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appwall);

        Log.d(getClass().getSimpleName(), "onCreate");

        this.setTitle(getResources().getString(R.string.evromex_title_bar));
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Initialized before any later SharedPreferencesFile use in this activity, such as the
        // installed-offer list in showMarket.
        SharedPreferencesFile.initSharedReferences(this);

        initViews();

        // Registers for install events so that onInstallOffer can close the wall; the registration
        // is removed in onDestroy or onInstallOffer.
        if (isIncent) {
            AppInstallReceiver.addObserver(this);
        }

        // With no connection, the text line is hidden and the retry layout is shown with an orange
        // button; with a connection, the spinner is shown and loading starts.
        if (!ModernDataTask.isInternetConnected(this)) {
            lineInternetConnection.setVisibility(View.GONE);
            notInternetConnectionLayout.setVisibility(View.VISIBLE);
            GradientDrawable shape = new GradientDrawable();
            shape.setColor(Color.parseColor("#f39c12"));
            buttonInternetConnection.setBackgroundDrawable(shape);
        } else if (!ModernDataTask.isInternetConnected(this)) {
            findViewById(R.id.not_internet_connection_layout).setVisibility(View.GONE);
        } else {
            findViewById(R.id.loading_data).setVisibility(View.VISIBLE);
            loadOpts();
        }
    }

    private void initViews() {
        recyclerView = findViewById(R.id.recycler_view_appwall);
        notInternetConnectionLayout = findViewById(R.id.not_internet_connection_layout);
        lineInternetConnection = findViewById(R.id.line_internet_connection);
        buttonInternetConnection = findViewById(R.id.button_internet_connection);
        // The same button opens the system settings while offline and retries the load once a
        // connection exists.
        buttonInternetConnection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!(ModernDataTask.isInternetConnected(AppwallActivity.this))) {
                    startActivity(new Intent(Settings.ACTION_SETTINGS));
                } else {
                    notInternetConnectionLayout.setVisibility(View.GONE);
                    findViewById(R.id.loading_data).setVisibility(View.VISIBLE);
                    loadOpts();
                }
            }
        });
    }

    /**
     * Wraps the single ad from AdHelper in round-robin AdOptions and goes straight on to
     * onCompletedOpts. A JSONException from getAd is only printed, which leaves the loading
     * spinner visible.
     */
    private void loadOpts() {
        try {
            Ad ad = AdHelper.getAd();

            List<Ad> ads = new ArrayList<>();
            ads.add(ad);
            onCompletedOpts(new AdOptions(AdOptions.ShowLogic.RR, 120, 10,ads, 0, false, false, AdOptions.PreloadState.FOREGROUND, false,0,0.0));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the adapter over the options, takes the first ad to try, and counts the ads from that
     * one to the end of the list. With one ad at index 0, countNetwork is 1 - 0 = 1. If the chosen
     * ad is not in the list, indexOf gives -1 and the count becomes size + 1. A load already
     * pending is not duplicated.
     */
    public void onCompletedOpts(AdOptions adOptions) {
        Log.d(getClass().getSimpleName(), "onCompleted");

        adAdapter = AdAdapter.newInstance(adOptions, AppwallAnalyticsHelper.get().fetchAdParameters(getApplicationContext(), "or_game", isIncent), getApplicationContext(), "crosspormo");
        nextAd = adAdapter.getNext();
        int index = adOptions.getAds().indexOf(nextAd);
        countNetwork = adOptions.getAds().size() - index;
        D.d(getClass().getName(), "onCompleted() " + nextAd);

        if (loadTask == null) {
            loadTask = new LoadAdTask();
            Executor.getInstance().execute(loadTask);
        }

    }


    @Override
    public void onLoadMore() {
        D.d(getClass().getSimpleName(), "onLoadMore");
        // A null placeholder marks the page being fetched; it stays in the list and counts toward
        // LoadAdTask's three-row check.
        appwallItemList.add(null);


        loadOpts();
    }

    /**
     * Sends every item's tracking pixels through PixelLoader.
     */
    public static void trackPixels(List<AppwallItem> items, Context context) {
        for (AppwallItem item : items) {
            PixelLoader.loadPixels(item.getTrackingPixels(), context);
        }
    }

    /**
     * Called from LoadAdTask.onCompleted with the fetched JSON. It merges new offers into
     * appwallItemList and rebuilds the adapter and layout manager on every call.
     */
    protected void parseApps(String json) {
        D.d(getClass().getName(), "parseApps");

        // The header placeholders are added on the first parse only.
        if (isFirstTime) {
            isFirstTime = false;
            if (isNeedBigOffer) {
                appwallItemList.add(null);
            }
            // A saved share_result_text reserves one more header slot; a failure while reading
            // preferences is only printed.
            try {
                if (!TextUtils.isEmpty(getSharedPreferences("APPWALL_PREFS", MODE_PRIVATE).getString("share_result_text", ""))) {
                    appwallItemList.add(null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (this.getIntent().getExtras() != null) {
            // Read on every parse, so the dialog and the stored payout use the current extra.
            incentFactor = this.getIntent().getDoubleExtra("COINS_FACTOR", 1);
        }
        JsonHolder jsonHolder = OfferWallUtils.getAppWallList(json, nextAd, getApplicationContext(), isIncent, incentFactor);
        if (toolbar != null) {
            toolbar.setTitle(jsonHolder.getTitle());
        }
        appwallParsedList = jsonHolder.getAppwallItems();

        // send analytics
        if (appwallParsedList.size() > 0) {
            AnalyticsUtils.sendImpression(AppwallAnalyticsHelper.get().constructParamsAppWall(getApplicationContext(), nextAd, isIncent), this);
        }

        // load the tracking pixels of the received offers
        trackPixels(appwallParsedList, getApplicationContext());

        D.d(getClass().getName(), "parseApps - list size = " + appwallParsedList.size());

        // Items equal to rows already present are skipped, so repeated pages add no duplicate
        // rows; null placeholders are not removed.
        for (AppwallItem item : appwallParsedList) {
            if (!appwallItemList.contains(item))
                appwallItemList.add(item);
        }

        if (appwallItemList != null) {
            if (appwallItemList.size() > 0) {
                RecyclerAdapter recyclerAdapter = new RecyclerAdapter(appwallItemList, new OnListFragmentInteractionListener() {
                    @Override
                    public void onListFragmentInteraction(AppwallItem item) {
                        showOfferDialog(item, incentFactor);
                    }
                }, incentFactor);
                Log.d(getClass().getSimpleName(), "orientationLand " + orientationLand);

                // Orientation is re-read here because the grid layout depends on it: portrait uses
                // a single-column list and landscape a two-column grid.
                orientationLand = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
                if (!orientationLand) {
                    recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
                } else {
                    recyclerView.setLayoutManager(new GridLayoutManager(getApplicationContext(), 2));
                }

                recyclerView.setAdapter(recyclerAdapter);
                findViewById(R.id.loading_data).setVisibility(View.GONE);
                notInternetConnectionLayout.setVisibility(View.GONE);
            } else {
                // An empty list, with not even a placeholder, replaces the spinner with the
                // no-apps text.
                D.d(getClass().getSimpleName(), "parseApps !isInfinite && appwallItemList.size() == 0  && countNetwork <= 0");
                findViewById(R.id.loading_data).setVisibility(View.GONE);
                findViewById(R.id.not_internet_connection_layout).setVisibility(View.GONE);
                findViewById(R.id.line_internet_connection).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.line_internet_connection)).setText(getString(R.string.evromex_title_no_apps));
            }
        }
    }

    /**
     * Shows the offer's details in a cancelable dialog. The coin count is payout × factor × 100,
     * rounded: a payout of 0.25 with factor 2 shows 50. The button closes the dialog and then runs
     * click.
     */
    private void showOfferDialog(final AppwallItem item, double incentFactor) {
        final View view = LayoutInflater.from(this).inflate(R.layout.appwall_dialog, null);

        TextView title = view.findViewById(R.id.appwall_item_title);
        TextView taskDescription = view.findViewById(R.id.appwall_task_description);
        TextView coinsCount = view.findViewById(R.id.appwall_coins_count);
        ImageView imageView = view.findViewById(R.id.appwall_item_icon);
        View buttonView = view.findViewById(R.id.button);

        title.setText(item.getTitle());
        taskDescription.setText(item.getTaskDescription());
        coinsCount.setText(String.valueOf((int) Math.round(item.getPayout() * incentFactor * 100)));

        ImageUtils.loadImage(this, imageView, item.getIcon());

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view)
                .setCancelable(true);
        dialog = builder.create();

        buttonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog != null) {
                    dialog.dismiss();
                    click(getApplicationContext(), AppwallActivity.this, item, incentFactor);
                }
            }
        });
        dialog.show();
    }

    protected static void click(Context context, AppwallListener listener, AppwallItem item, double incentFactor) {
        PixelLoader.loadPixels(item.getClicks(), context);

        final RedirectURL redirectURL = new RedirectURL();
        redirectURL.setResultUrl(item.getLink());
        // commit writes synchronously, so the payout is saved before any store or redirect is
        // opened.
        context.getSharedPreferences(AppInstallReceiver.SP_APP_INSTALLS, Context.MODE_PRIVATE).edit().putInt(AppInstallReceiver.PAYOUT, (int) Math.round(item.getPayout() * incentFactor * 100)).commit();
        if (redirectURL.getResultUrl() != null && (redirectURL.getResultUrl().contains("https://play.google.com/") || redirectURL.getResultUrl().contains("market://"))) {
            if (listener != null)
                listener.showMarket(item.getPackageName(), redirectURL.getResultUrl(), item.getAd());
        } else {
            if (listener != null) {
                redirectURL.exec(context, redirectURL.getResultUrl());
                listener.showDialogLoading(redirectURL, item.getPackageName(), item.getAd());
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d(getClass().getSimpleName(), "onConfigurationChanged " + newConfig.orientation);
        if (dialog != null)
            dialog.dismiss();
        orientationLand = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (recyclerView != null) {
            if (!orientationLand) {
                recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
            } else {
                recyclerView.setLayoutManager(new GridLayoutManager(getApplicationContext(), 2));
            }
        }
    }

    @Override
    public void showMarket(String packageName, String resultUrl, Ad ad) {
        SharedPreferencesFile.setPackageNameInstallOffer(SharedPreferencesFile.getPackageNameInstallOffer() + packageName + "_");
        Map<String, String> data = AppwallAnalyticsHelper.get().constructParamsAppWall(getApplicationContext(), ad, isIncent);
        if (!TextUtils.isEmpty(packageName))
            data.put("package", packageName);

        // Takes the text after the URL-encoded "click=" marker; a link without the marker has no
        // click id.
        int indexClick = resultUrl.indexOf("click%3D");
        // For "...click%3Dabc&x=1", adding 8 skips the eight-character marker and the cut at the
        // first "&" leaves "abc". An "&" at position 0 is not cut, because the check requires a
        // position above 0.
        String clickId = indexClick < 0 ? "" : resultUrl.substring(indexClick + 8, resultUrl.length());
        int indexClickAnd = clickId.indexOf("&");
        if (indexClickAnd > 0)
            clickId = clickId.substring(0, indexClickAnd);
        Log.d(getClass().getSimpleName(), "put clickId: " + clickId);

        SharedPreferences.Editor sp = getSharedPreferences("APPWALL_PREFS", MODE_PRIVATE).edit();
        sp.putString("clickId", clickId);
        // commit is synchronous, so the id is stored before the store intent starts.
        sp.commit();

        AnalyticsUtils.sendClick(data, this);
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(resultUrl));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), Log.getStackTraceString(e));
        }
    }

    @Override
    public void showDialogLoading(final RedirectURL redirectURL, final String packageName, final Ad ad) {
        View loadingView = View.inflate(this, R.layout.evromex_loading_offer_layout, null);

        final AlertDialog alert = new AlertDialog.Builder(this, R.style.Base_Theme_AppCompat_Dialog_Alert)
                .setView(loadingView)
                .setCancelable(false)
                .create();
        alert.show();

        final BoxLoaderView loadingAnimation = loadingView.findViewById(R.id.animation_loading);
        countDownTimer = new CountDownTimer(5000, 200) {
            // Keeps the store from opening twice, once from a tick and once from onFinish.
            boolean showMarket = false;

            @Override
            public void onTick(long l) {
                try {
                    // The URL is re-read on each tick, because the check has to see whatever the
                    // redirect has produced by then.
                    if (redirectURL.getResultUrl() != null && (redirectURL.getResultUrl().contains("https://play.google.com/") || redirectURL.getResultUrl().contains("market://"))) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!showMarket) {
                                    showMarket = true;
                                    showMarket(packageName, redirectURL.getResultUrl(), ad);
                                }
                                loadingAnimation.setVisibility(View.GONE);
                                alert.cancel();
                                // Cancelling the timer here stops further ticks and onFinish once
                                // the store has been opened.
                                cancel();
                            }
                        });
                    }
                } catch (Exception e) {
                    D.printStackTrace(getClass().getSimpleName(), e);
                }
            }

            @Override
            public void onFinish() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Reached only if no tick found a store link, so this opens the
                            // unresolved result URL.
                            if (!showMarket) {
                                showMarket = true;
                                showMarket(packageName, redirectURL.getResultUrl(), ad);
                            }
                            alert.cancel();
                            cancel();
                        } catch (Throwable e) {
                            D.printStackTrace("RecyclerAppwallActivity + onFinish", e);
                        }
                    }
                });

            }
        };
        countDownTimer.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(getClass().getSimpleName(), "onPause");
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(getClass().getSimpleName(), "onStart");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(getClass().getSimpleName(), "onDestroy");
        // A wall left without an install stops watching installs; onInstallOffer has already
        // removed it otherwise.
        if (isIncent && !isFinishedByInstall) {
            AppInstallReceiver.deleteObserver(this);
        }
        // Stops a pending redirect wait so that its callbacks cannot open the store after the
        // activity is destroyed.
        if (countDownTimer != null)
            countDownTimer.cancel();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.d(getClass().getSimpleName(), "onRestart");
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        Log.d(getClass().getSimpleName(), "onSaveInstanceState");
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Log.d(getClass().getSimpleName(), "onRestoreInstanceState - 1");
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onRestoreInstanceState(savedInstanceState, persistentState);
        Log.d(getClass().getSimpleName(), "onRestoreInstanceState - 2");
    }

    @Override
    public void onInstallOffer(int campaignId) {
        AppInstallReceiver.deleteObserver(this);
        isFinishedByInstall = true;
        finish();
    }

    /**
     * Row-tap callback given to RecyclerAdapter; the activity answers it by opening the offer
     * dialog.
     */
    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(AppwallItem item);
    }


    /**
     * Loads crosspromo JSON for the current parameters. Both of its handlers clear loadTask, so a
     * later onCompletedOpts can start another load.
     */
    private class LoadAdTask extends ThreadTask<String> {

        @Override
        protected void onFailed(Throwable throwable) {
            D.printStackTrace(getClass().getName(), throwable);
            loadTask = null;
            if (nextAd != null) {
                adAdapter.onFail(nextAd);
            }
            // Pre-decrement counts the ad that just failed before testing whether another remains.
            if (--countNetwork > 0) {
                nextAd = adAdapter.getNext();
                loadTask = new LoadAdTask();
                Executor.getInstance().execute(loadTask);
            } else {
                if (appwallItemList.size() < 3 && isInfinite) {
                    onLoadMore();
                } else {
                    // Reached once three placeholder rows are in; with nothing but placeholders
                    // the wall says it has no apps.
                    if (Collections.frequency(appwallItemList, null) == appwallItemList.size()) {
                        AppwallActivity.this.findViewById(R.id.line_internet_connection).setVisibility(View.VISIBLE);
                        AppwallActivity.this.findViewById(R.id.loading_data).setVisibility(View.GONE);
                        AppwallActivity.this.findViewById(R.id.not_internet_connection_layout).setVisibility(View.GONE);
                        ((TextView) AppwallActivity.this.findViewById(R.id.line_internet_connection)).setText(getString(R.string.evromex_title_no_apps));
                    }
                }
            }
        }

        @Override
        protected void onCompleted(String json) {
            // Clearing loadTask before parsing lets a later load start even if parsing fails.
            D.d(getClass().getName(), "json crosspormo result -> " + json);
            loadTask = null;
            parseApps(json);
        }

        @Override
        protected String doInBackground() throws Exception {
            // Blocking load of the crosspromo JSON, with or_game placement parameters built fresh
            // for each attempt.
            return AdManager.get(getApplicationContext()).loadCrossPromoSync(AppwallAnalyticsHelper.get().fetchAdParameters(getApplicationContext(), "or_game", isIncent));
        }
    }
}
