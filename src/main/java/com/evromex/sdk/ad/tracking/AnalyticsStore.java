/*
 * Persists tracked hits: stores parameter maps, lists pending hits, deletes sent ones.
 */
package com.evromex.sdk.ad.tracking;

import java.util.List;
import java.util.Map;

public interface AnalyticsStore {

    void putHit(Map<String, String> extractedParameters);

    List<Hit> getHits();

    void deleteHits(List<Hit> hits);
}
