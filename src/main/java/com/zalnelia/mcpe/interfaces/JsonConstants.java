/*
 * Field names that UtilsJsonParser reads from server JSON. TAG_TITLE is an alias of TITLE, so both
 * read the same "title" field.
 */
package com.zalnelia.mcpe.interfaces;

public interface JsonConstants {
    String TITLE = "title";
    String TAG_ID = "id";
    String TAG_SID = "sid";
    String TAG_VERSIONS = "versions";
    String ICON = "icon";
    String TAG_DOWNLOADS = "downloads";
    String TAG_DESCRIPTION = "descr";
    String TAG_HTML_DESCR = "html_descr";
    String TAG_HTML_RECIPE = "html_recipe";
    String TAG_HTML_DOWNLOAD = "html_download";
    String TAG_FILE = "file";
    String TAG_PREVIEW = "preview";
    String TAG_IMAGE = "image";
    String TAG_SIZE = "size";
    String HREF = "href";
    String TAG_NAME = "name";
    String TAG_TITLE = TITLE;
    String TAG_TAGS = "tags";
    String TAG_COST= "cost";
    /**
     * Names the field that holds a URL. UtilsJsonParser fetches that URL to get an item's tags.
     */
    String TAG_TEMP_JSON = "tmp_json";
    String TAG_RESOLUTION = "resolution";
    String TAG_SCREENSHOTS ="screenshots";
}
