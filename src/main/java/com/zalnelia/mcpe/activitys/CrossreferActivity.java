package com.zalnelia.mcpe.activitys;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Cross-promotion screen; it keeps the packages it promoted, which AppInstallingReceiver checks.
 */
public class CrossreferActivity extends Activity {
    /**
     * Static, so it lasts only as long as the process; ArrayList has no locking, so touch it from
     * one thread.
     */
    public static final List<String> packageNames = new ArrayList<>();
}
