/*
 * Runs doInBackground on its own thread, then delivers exactly one of onCancel, onCompleted or
 * onFailed on the main thread through a Handler bound to the main looper. cancel only sets a flag,
 * so it stops nothing already running but changes which callback is delivered.
 */
package com.evromex.sdk.utils;

import android.os.Handler;
import android.os.Looper;

public abstract class ThreadTask<Result> extends Thread {
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Volatile because it is written by whichever thread calls cancel and read on both the worker
     * thread and the main thread.
     */
    private volatile boolean canceled;

    @Override
    public final void run() {
        if (isCancelled()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onCancel();
                }

            });
            return;
        }
        try {
            final Result result = doInBackground();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Checked again on the main thread, so a cancel issued during doInBackground
                    // still turns the outcome into onCancel.
                    if (isCancelled()) {
                        onCancel();
                        return;
                    }
                    onCompleted(result);
                }
            });
        } catch (final Throwable t) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (isCancelled()) {
                        onCancel();
                        return;
                    }
                    onFailed(t);
                }
            });
        }
    }

    protected abstract Result doInBackground() throws Throwable;

    protected abstract void onCompleted(Result result);

    protected abstract void onFailed(final Throwable caught);

    protected void onCancel() {
    }

    public final void cancel() {
        canceled = true;
    }

    public final boolean isCancelled() {
        return canceled;
    }
}
