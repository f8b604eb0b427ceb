/*
 * Base fragment that keeps its host as an AppCompatActivity on attach and gives subclasses the
 * shared constants and a view field.
 */
package com.zalnelia.mcpe.fragments;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.zalnelia.mcpe.interfaces.AnalyticsConstants;
import com.zalnelia.mcpe.interfaces.Constants;

public abstract class FragmentBase extends Fragment implements Constants, AnalyticsConstants {
    protected View view;
    protected AppCompatActivity activity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host is not an AppCompatActivity.
        activity = (AppCompatActivity) context;
    }
}
