/*
 * Receives the payout amount when AppInstallReceiver rewards an incentive install.
 */
package com.evromex.sdk.listeners;

public interface AppwallRewardListener {
    void onInstallOffer(int amount);
}
