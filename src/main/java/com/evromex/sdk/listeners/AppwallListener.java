/*
 * Callbacks an app wall host implements: redirect loading dialog, loading more items, opening a
 * market.
 */
package com.evromex.sdk.listeners;

import com.evromex.sdk.ad.Ad;
import com.evromex.sdk.utils.RedirectURL;

public interface AppwallListener {
    void showDialogLoading(RedirectURL url, String dialogTitle, Ad ad);

    void onLoadMore();

    void showMarket(String title, String url, Ad ad);
}
