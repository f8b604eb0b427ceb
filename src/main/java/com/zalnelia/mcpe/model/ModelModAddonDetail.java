/*
 * Holds the HTML description, recipe and download sections of one item plus its file URL, as built
 * by UtilsJsonParser.parserJsonModAddonDetail.
 */
package com.zalnelia.mcpe.model;

public class ModelModAddonDetail {

    private String htmlDescr;
    private String htmlRecipe;
    private String htmlDownload;
    private String urlFile;
    /**
     * The constructor does not set this. It stays null until setSize is called.
     */
    private String mSize;


    public ModelModAddonDetail(String htmlDescr, String htmlRecipe, String htmlDownload, String urlFile) {
        this.htmlDescr = htmlDescr;
        this.htmlRecipe = htmlRecipe;
        this.htmlDownload = htmlDownload;
        this.urlFile = urlFile;

    }

    public String getSize() {
        return mSize;
    }
    public void setSize(String size) {
        mSize = size;
    }

    public String getUrlFile() {
        return urlFile;
    }
}
