/*
 * Shows the top-list add-ons in a RecyclerView with a native ad row at every tenth position, using
 * item_mod_top for normal rows. The view type, bind branch and row count come from the same
 * NATIVE_NUMBER arithmetic, so ad rows and item indexes stay aligned. Ad rows show a title and
 * image from UtilsNative's JSON and report clicks through onClick. Normal rows show a title and
 * image, and only cost-0 items get a detail button that opens ActivityAddonPreview.
 */
package com.zalnelia.mcpe.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalnelia.mcpe.R;
import com.zalnelia.mcpe.activitys.ActivityAddonPreview;
import com.zalnelia.mcpe.interfaces.Constants;
import com.zalnelia.mcpe.model.ModelModAddonCategory;
import com.zalnelia.mcpe.untils.UtilsNative;
import com.squareup.picasso.Picasso;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AdapterTopCategory extends RecyclerView.Adapter<AdapterTopCategory.ViewHolder>
                    implements Constants, View.OnClickListener {

    private Context context;
    private List<ModelModAddonCategory> modAddonList;
    private int displayHeight;
    /**
     * This also sets the divisor in getItemCount; all three methods move together if it changes.
     */
    private final int NATIVE_NUMBER = 10; //show native ad every 10th element

    public AdapterTopCategory(Context context, List<ModelModAddonCategory> modTopList) {
        this.context = context;
        this.modAddonList = modTopList;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        displayHeight = display.getHeight();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;

        // Anything but VIEW_TYPE_NATIVE inflates item_mod_top.
        switch (viewType) {
            case VIEW_TYPE_NATIVE:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_native, parent, false);
                break;
            default:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_mod_top, parent, false);
        }
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // This matches getItemViewType, so row 9 binds an item_native holder in case 0 and row 10
        // an item_mod_top holder in default.
        switch ((position + 1) % NATIVE_NUMBER) {
            case 0:
                JSONObject json = UtilsNative.get();
                View view = holder.parentView;

                // The ad shows only when the JSON is non-empty, not "{}", and UtilsNative is
                // initialized.
                if (!json.toString().isEmpty() && UtilsNative.isInitialized() && !json.toString().equals("{}")) {
                    view.findViewById(R.id.native_outer_view).setVisibility(View.VISIBLE);

                    TextView title = view.findViewById(R.id.native_title);
                    ImageView image = view.findViewById(R.id.native_main_image);
                    Button btn = view.findViewById(R.id.native_cta);

                    //Adapter always visible event
                    UtilsNative.itVisible(UtilsNative.current());

                    // A missing "title" throws before the image load, leaving both views with
                    // whatever they held before. This ad row has no body text.
                    try {
                        title.setText(json.get("title").toString());
                        Picasso.get().load(json.get("image").toString()).into(image);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    //------------------------------------------ONCLICK
                    image.setOnClickListener(this);
                    // Image and button both send the click to onClick, which calls
                    // UtilsNative.click.
                    btn.setOnClickListener(this);
                } else {
                    //if adapter invisible event
                    view.findViewById(R.id.native_outer_view).setVisibility(View.GONE);
                    // A new ad is requested, and it can appear only on a later bind of an ad row.
                    UtilsNative.refresh(); //found new native
                }
                break;
            default:
                position = holder.getAdapterPosition();
                // Removes the ads above this row: row 12 becomes item 11, and row 29 is an ad, so
                // row 30 becomes 30 - 3 = 27.
                position = position - position / NATIVE_NUMBER;
                final ModelModAddonCategory item = modAddonList.get(position);
                if (item != null) {
                    if (holder.title != null) {
                        holder.title.setText(item.getTitle());
                    }

                    if (holder.image != null) {
                        // The colour placeholder stays until the two-byte-per-pixel bitmap loads.
                        Picasso.get().load(item.getImageUrl()).config(Bitmap.Config.RGB_565).placeholder(R.color.color_load_image).into(holder.image);
                    }

                    // Only free items (cost 0) get a detail listener; others lose a recycled one.
                    if (holder.itemView != null && item.getCost() == 0 && holder.btnDetail != null) {
                        holder.btnDetail.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                // The captured final item is the one bound last to this holder, so
                                // the preview opens for the row currently shown.
                                Intent addonPreview = new Intent(context, ActivityAddonPreview.class);
                                addonPreview.putExtra(TAG_NAME, item.getTitle());
                                addonPreview.putExtra(TAG_URL_IMAGE, item.getImageUrl());
                                addonPreview.putExtra(TAG_TMP_JSON, item.getTmpJsonUrl());
                                addonPreview.putExtra(TAG_DESCRIPTION, item.getDescr());
                                addonPreview.putExtra("path", "Addons");
                                context.startActivity(addonPreview);
                            }
                        });
                    } else if (holder.btnDetail != null) {
                        holder.btnDetail.setOnClickListener(null);
                    }
                }
                break;
        }
    }

    /**
     * A list of one item gives 1 + 0 / 9 = 1 row, and an empty list gives 0 rows.
     */
    @Override
    public int getItemCount() {
        // An ad slot after every nine items that have more after them: 30 items give 30 + 3 =
        // 33 rows, 19 items 19 + 2 = 21.
        int size = modAddonList.size();
        return size + (size - 1) / (NATIVE_NUMBER - 1);
    }

    /**
     * Каждый 10ый элемент является нативной рекламой
     */
    @Override
    public int getItemViewType(int position) {
        // VIEW_TYPE_NATIVE is the ad row.
        if ((position + 1) % NATIVE_NUMBER == 0) {
            return VIEW_TYPE_NATIVE;
        }
        return VIEW_TYPE_NORMAL;
    }

    /**
     * Ad and normal rows share this holder; lookups missing from a layout return null, which the
     * bind checks before use.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView title, description;
        ImageView image;
        LinearLayout btnDetail;
        View parentView;

        ViewHolder(View v) {
            super(v);
            parentView = v;
            title = v.findViewById(R.id.title);
            image = v.findViewById(R.id.image);
            btnDetail = v.findViewById(R.id.btn_detail);
        }
    }

    // On Click ADS
    @Override
    public void onClick(View view) {
        // Clicks on other ids are ignored.
        switch (view.getId()) {
            case R.id.native_cta:
            case R.id.native_main_image:
                UtilsNative.click();
                break;
        }
    }
}
