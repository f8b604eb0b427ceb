package com.evromex.sdk.models;

import com.evromex.sdk.ad.Ad;

import java.util.ArrayList;
import java.util.List;

/**
 * One offer of the appwall. Two offers are the same when title, link and package match.
 */
public class AppwallItem {
    private Ad ad;
    private String title;
    private String icon;
    private String link;
    private String packageName;
    private String description;
    private String taskType;
    private String taskDescription;
    private String type;
    private double payout;
    private int coins;
    /**
     * Start empty rather than null; the setters accept any list, null included.
     */
    private List<String> clicks = new ArrayList<>();
    private List<String> trackingPixels = new ArrayList<>();

    public Ad getAd() { return ad; }
    public void setAd(Ad ad) { this.ad = ad; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getIcon() { return icon; }
    public void setIcon(String icon) { this.icon = icon; }
    public String getLink() { return link; }
    public void setLink(String link) { this.link = link; }
    public String getPackageName() { return packageName; }
    public void setPackageName(String packageName) { this.packageName = packageName; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public void setTaskType(String taskType) { this.taskType = taskType; }
    public String getTaskDescription() { return taskDescription; }
    public void setTaskDescription(String taskDescription) { this.taskDescription = taskDescription; }
    public void setType(String type) { this.type = type; }
    public double getPayout() { return payout; }
    public void setPayout(double payout) { this.payout = payout; }
    public void setCoins(int coins) { this.coins = coins; }
    public List<String> getClicks() { return clicks; }
    public void setClicks(List<String> clicks) { this.clicks = clicks; }
    public List<String> getTrackingPixels() { return trackingPixels; }
    public void setTrackingPixels(List<String> trackingPixels) { this.trackingPixels = trackingPixels; }

    /**
     * ad, payout, coins and the lists are left out, so the same app offered twice with other
     * rewards counts as one item.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof AppwallItem)) return false;
        AppwallItem other = (AppwallItem) o;
        // String.valueOf turns null into "null": two null titles match, and a null title also
        // matches the title "null".
        return String.valueOf(title).equals(String.valueOf(other.title))
                && String.valueOf(link).equals(String.valueOf(other.link))
                && String.valueOf(packageName).equals(String.valueOf(other.packageName));
    }

    @Override
    public int hashCode() {
        // Built from the same three fields as equals, with nulls turned into "null" the same way,
        // so equal items always hash alike.
        return (String.valueOf(title) + link + packageName).hashCode();
    }

    @Override
    public String toString() {
        return title + " (" + packageName + ")";
    }
}
