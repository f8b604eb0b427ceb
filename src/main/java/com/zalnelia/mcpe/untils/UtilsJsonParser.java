/*
 * Turns server JSON into model objects. parserJsonModAddon walks an array of item objects and
 * reads each known field, falling back to a default when the field is absent. For each item with a
 * tmp_json URL it starts an AQuery request whose callback later appends tag names to that item's
 * list, so the list can be returned before those requests finish. parserJsonModAddonDetail reads
 * one detail object. It returns a model only when the description, download and file fields are
 * all non-empty, and null otherwise.
 */
package com.zalnelia.mcpe.untils;

import android.content.Context;
import android.text.TextUtils;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.zalnelia.mcpe.interfaces.JsonConstants;
import com.zalnelia.mcpe.model.ModelModAddonCategory;
import com.zalnelia.mcpe.model.ModelModAddonDetail;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UtilsJsonParser implements JsonConstants {

    public static List<ModelModAddonCategory> parserJsonModAddon(JSONArray array, final Context context) {
        // This list is also returned on error, so callers always get a list. After a failure it
        // holds only the items parsed before it.
        final List<ModelModAddonCategory> list = new ArrayList<>();
        try {
            // A null or empty array gives an empty list.
            if (array != null && array.length() > 0) {

                JSONObject jsonObjectItems;
                for (int i = 0; i < array.length(); i++) {
                    // Defaults for absent fields are 0 for numbers and an empty string for text,
                    // so a missing key never puts null into the model.
                    int id = 0, cost = 0;
                    long size=0;
                    String imageUrl = "";
                    String versions = "";
                    String descr = "";
                    String title = "";
                    String tmpJson = "";
                    // Each item gets its own list; tags are filled in later by the async request
                    final ArrayList<String> tags = new ArrayList<>();
                    // getJSONObject throws if an element is not an object. The catch below then
                    // ends the whole loop.
                    jsonObjectItems = array.getJSONObject(i);
                    if (jsonObjectItems.has(TAG_ID)) id = jsonObjectItems.getInt(TAG_ID);
                    if (jsonObjectItems.has(TAG_IMAGE)) imageUrl = jsonObjectItems.getString(TAG_IMAGE);
                    if (jsonObjectItems.has(TAG_VERSIONS)) versions = jsonObjectItems.getString(TAG_VERSIONS);
                    if (jsonObjectItems.has(TAG_DESCRIPTION)) descr = jsonObjectItems.getString(TAG_DESCRIPTION);
                    if (jsonObjectItems.has(TITLE)) title = jsonObjectItems.getString(TITLE);
                    if (jsonObjectItems.has(TAG_TEMP_JSON)) {
                        tmpJson = jsonObjectItems.getString(TAG_TEMP_JSON);
                        // A new AQuery is made for each item. The request is asynchronous, so its
                        // callback may run after the list has been returned.
                        AQuery aq= new AQuery(context);
                        aq.ajax(tmpJson, JSONObject.class, new AjaxCallback<JSONObject>(){
                            @Override
                            public void callback(String url, JSONObject object, AjaxStatus status) {
                                // If object is null or lacks a "tags" field, the item's list stays
                                // empty.
                                if (object != null && object.has(TAG_TAGS))
                                    try {
                                        JSONArray jsonArray = object.getJSONArray(TAG_TAGS);
                                        // Each tag entry is an object, and only its "name" is
                                        // kept: [{"name":"pvp"},{"name":"tools"}] yields
                                        // ["pvp","tools"]. A bad entry stops the loop, but tags
                                        // already added are kept.
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject itemsObj = jsonArray.getJSONObject(i);
                                            tags.add(itemsObj.getString(TAG_NAME));
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                            }
                        });
                       
                    }
                    if (jsonObjectItems.has(TAG_SIZE)) size = jsonObjectItems.getLong(TAG_SIZE);
                    if (jsonObjectItems.has(TAG_COST)) cost = jsonObjectItems.getInt(TAG_COST);
                    ModelModAddonCategory item = new ModelModAddonCategory(id, imageUrl, versions, descr, title, tmpJson, size, cost, tags);
                    list.add(item);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    public static ModelModAddonDetail parserJsonModAddonDetail(JSONObject jsonObject) {
        String descr = "";
        String recipe = "";
        String download = "";
        String url = "";
        ModelModAddonDetail modelModAddonDetail = null;
        if (jsonObject != null) {
            try {
                if (jsonObject.has(TAG_HTML_DESCR)) descr = jsonObject.getString(TAG_HTML_DESCR);
                if (jsonObject.has(TAG_HTML_RECIPE)) recipe = jsonObject.getString(TAG_HTML_RECIPE);
                if (jsonObject.has(TAG_HTML_DOWNLOAD)) download = jsonObject.getString(TAG_HTML_DOWNLOAD);
                if (jsonObject.has(TAG_FILE)) url = jsonObject.getString(TAG_FILE);
                // Recipe is optional. An empty descr, download or file yields null, so callers
                // must check the result.
                if (!TextUtils.isEmpty(descr) && !TextUtils.isEmpty(download) && !TextUtils.isEmpty(url)){

                    modelModAddonDetail = new ModelModAddonDetail(descr, recipe, download, url);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    return modelModAddonDetail;

    }
}
