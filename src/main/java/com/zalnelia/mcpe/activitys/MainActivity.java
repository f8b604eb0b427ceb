package com.zalnelia.mcpe.activitys;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.unity3d.ads.properties.ClientProperties;
import com.zalnelia.mcpe.R;
import com.zalnelia.mcpe.adapters.TabLayoutAdapter;
import com.zalnelia.mcpe.interfaces.AnalyticsConstants;
import com.zalnelia.mcpe.untils.UtilsAnalytics;
import com.zalnelia.mcpe.untils.UtilsNative;

/**
 * The start: the three tabs of TabLayoutAdapter in a pager with a tab strip.
 */
public class MainActivity extends AppCompatActivity implements AnalyticsConstants {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both are set before the pager gets its adapter, so the tab fragments it creates find
        // them already in place.
        UtilsNative.setActivity(this);
        ClientProperties.setApplicationContext(getApplicationContext());
        setContentView(R.layout.activity_main);
        ((ViewPager) findViewById(R.id.pager)).setAdapter(new TabLayoutAdapter(getSupportFragmentManager(), this));
        // Runs on every onCreate, including when a rotation recreates the activity.
        UtilsAnalytics.sendConversion(this);
        // ACTIVITY_MAIN is passed as both the window and the path.
        UtilsAnalytics.sendEvent(this, EVENT_WINDOW_OPEN, UtilsAnalytics.getWindowOpenMap(ACTIVITY_MAIN, ACTIVITY_MAIN));
    }
}
