/*
 * One callback with no arguments, used to show the market.
 */
package com.evromex.sdk.listeners;

public interface OnShowMarketListener {
    void show();
}
