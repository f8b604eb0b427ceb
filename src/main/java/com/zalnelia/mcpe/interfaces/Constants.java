/*
 * Holds string tag keys, two numeric view-type ids and a string resource id used as a tab title.
 */
package com.zalnelia.mcpe.interfaces;

import com.zalnelia.mcpe.R;

public interface Constants {
    public static final String TAG_TMP_JSON = "TMP_JSON";
    public static final String TAG_NAME = "NAME";
    public static final String TAG_SIZE = "tag_size";
    public static final String TAG_DESCRIPTION = "tag_description";
    public static final String TAG_FILE_DOWNLOAD_URL = "FILE_DOWNLOAD_URL";
    public static final String TAG_URL_IMAGE = "TAG_URL_IMAGE";

    /**
     * The two view types must stay distinct. They are 0 and 1.
     */
    public static int VIEW_TYPE_NORMAL = 0;
    public static int VIEW_TYPE_NATIVE = 1;
    public static final int MOD_TITLE_TAB =  R.string.abc_action_bar_home_description;
}
