/*
 * One catalogue item, built by UtilsJsonParser.parserJsonModAddon from one JSON array entry: id,
 * image URL, versions, description, title, size, cost and the URL of a second JSON document. A
 * missing field arrives as 0 or an empty string, not null. The tag list is filled by an
 * asynchronous request after construction, so it may be empty when first read.
 */
package com.zalnelia.mcpe.model;

import java.util.ArrayList;

public class ModelModAddonCategory {

    private int id;
    private String imageUrl;
    private String versions;
    private String descr;
    private String title;
    private long mSize;
    private String tmpJsonUrl;
    private int mCost;
    /**
     * The constructor stores the caller's list by reference. Tags that the parser's callback adds
     * later therefore show up here.
     */
    private ArrayList<String> tags;

    public ModelModAddonCategory(int id, String imageUrl, String versions, String descr, String title, String tmpJsonUrl, long size
            , int cost, ArrayList<String> tags) {
        this.id = id;
        this.imageUrl = imageUrl;
        this.versions = versions;
        this.descr = descr;
        this.title = title;
        this.tmpJsonUrl =tmpJsonUrl;
        this.mSize = size;
        this.mCost = cost;
        this.tags = tags;


    }

    public long getSize() {
        return mSize;
    }

    public int getId() {
        return id;
    }


    public String getTmpJsonUrl() {
        return tmpJsonUrl;
    }

    public void setTmpJsonUrl(String tmpJsonUrl) {
        this.tmpJsonUrl = tmpJsonUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescr() {
        return descr;
    }

    public void setDescr(String descr) {
        this.descr = descr;
    }

    public String getVersions() {
        return versions;
    }

    public void setVersions(String versions) {
        this.versions = versions;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public int getCost() {
        return mCost;
    }

    /**
     * Returns the live list itself, which may still be growing.
     */
    public ArrayList<String> getTag() {
        return tags;
    }
}
