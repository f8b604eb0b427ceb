/*
 * Stand-in for the ad SDK's handle on a loaded ad (a type only: no ad ever loads here).
 */
package com.inappertising.ads.ad.mediation;

public interface AdControl {
}
