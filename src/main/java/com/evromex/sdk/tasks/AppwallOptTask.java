/*
 * Runs a background job that yields AdOptions and hands the outcome to an AdOptListener. A null
 * result is reported as a failure carrying a ServerCommunicationException with status 500, and a
 * thrown error is passed on unchanged. With no listener set, both outcomes are dropped.
 */
package com.evromex.sdk.tasks;

import android.content.Context;

import com.evromex.sdk.ad.AdOptions;
import com.evromex.sdk.ad.AdParameters;
import com.evromex.sdk.utils.ServerCommunicationException;
import com.evromex.sdk.utils.ThreadTask;

public class AppwallOptTask extends ThreadTask<AdOptions> {

    private Context mContext;
    private AdParameters adParameters;
    private AdOptListener listener;
    private boolean isIncent = false;

    protected void onCompleted(AdOptions adOptions) {
        if (listener != null) {
            if (adOptions != null) {
                listener.onCompleted(adOptions);
            } else {
                listener.onFailed(new ServerCommunicationException(500));
            }
        }
    }

    protected void onFailed(Throwable throwable) {
        if (listener != null) {
            listener.onFailed(throwable);
        }
    }

    protected AdOptions doInBackground() throws Exception {
        return null;
    }

    public AppwallOptTask(Context context, AdParameters adParameters, AdOptListener listener, boolean isIncent) {
        this.mContext = context;
        this.adParameters = adParameters;
        this.listener = listener;
        this.isIncent = isIncent;
    }

    /**
     * Callback for the task's outcome: options arrive through onCompleted, and errors, including
     * the null-result case, arrive through onFailed.
     */
    public interface AdOptListener {
        void onCompleted(AdOptions adOptions);

        void onFailed(Throwable throwable);
    }
}
