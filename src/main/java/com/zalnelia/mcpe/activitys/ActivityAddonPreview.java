package com.zalnelia.mcpe.activitys;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.zalnelia.mcpe.R;
import com.zalnelia.mcpe.adapters.AdapterAddonDetailPager;
import com.zalnelia.mcpe.interfaces.AnalyticsConstants;
import com.zalnelia.mcpe.interfaces.Constants;
import com.zalnelia.mcpe.model.ModelModAddonDetail;
import com.zalnelia.mcpe.untils.UtilsAnalytics;
import com.zalnelia.mcpe.untils.UtilsJsonParser;

import org.json.JSONObject;

/**
 * An add-on's preview page, built from the detail JSON (tmp_json) of the item the lists opened.
 */
public class ActivityAddonPreview extends AppCompatActivity implements Constants, AnalyticsConstants {

    /**
     * A field because the load callback fills it later.
     */
    private ViewPager pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        pager = findViewById(R.id.pager);
        setTitle(getIntent().getStringExtra(TAG_NAME));
        // Sent before loading, so the open is counted even when the detail never arrives.
        UtilsAnalytics.sendEvent(this, EVENT_WINDOW_OPEN,
                UtilsAnalytics.getWindowOpenMap(ACTIVITY_ADDONS_DESCRIPTION, getIntent().getStringExtra(PARAM_PATH)));
        loadData();
    }

    private void loadData() {
        // The URL comes from TAG_TMP_JSON. AQuery delivers the callback on the main thread, so the
        // Toast and setAdapter below need no thread switch.
        new AQuery(this).ajax(getIntent().getStringExtra(TAG_TMP_JSON), JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                ModelModAddonDetail detail = UtilsJsonParser.parserJsonModAddonDetail(json);
                // Any failure that leaves no detail shows the internet error and leaves the pager
                // without an adapter.
                if (detail == null) {
                    Toast.makeText(ActivityAddonPreview.this, getString(R.string.internet_error), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Name, image and description come from the intent, not from the detail JSON.
                pager.setAdapter(new AdapterAddonDetailPager(ActivityAddonPreview.this, getSupportFragmentManager(), detail,
                        getIntent().getStringExtra(TAG_NAME), getIntent().getStringExtra(TAG_URL_IMAGE),
                        getIntent().getStringExtra(TAG_DESCRIPTION)));
            }
        });
    }
}
