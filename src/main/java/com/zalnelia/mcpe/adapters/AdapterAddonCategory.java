/*
 * Shows a list of add-on items in a RecyclerView and puts a native ad row at every tenth position.
 * getItemViewType, onBindViewHolder and getItemCount use the same NATIVE_NUMBER arithmetic, so
 * which layout a row gets, which list item it shows and how many rows exist stay in step. Ad rows
 * are filled from the JSON held by UtilsNative, and clicks on them come back to this adapter's
 * onClick. A normal row maps its position back to a list index. A cost-0 item's detail button
 * opens ActivityAddonPreview with that item's data.
 */
package com.zalnelia.mcpe.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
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

public class AdapterAddonCategory extends RecyclerView.Adapter<AdapterAddonCategory.ViewHolder>
                                    implements Constants, View.OnClickListener {

    private Context context;
    private List<ModelModAddonCategory> modAddonList;
    private int displayHeight;
    /**
     * The same constant sets the divisor NATIVE_NUMBER - 1 in getItemCount, so changing it moves
     * the ad rows in all three methods together.
     */
    private final int NATIVE_NUMBER = 10; //show native ad every 10th element

    public AdapterAddonCategory(Context context, List<ModelModAddonCategory> modAddonList) {
        this.context = context;
        this.modAddonList = modAddonList;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        displayHeight = display.getHeight();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;

        // viewType comes from getItemViewType, and any value other than VIEW_TYPE_NATIVE inflates
        // item_mod.
        switch (viewType) {
            case VIEW_TYPE_NATIVE:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_native, parent, false);
                break;
            default:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_mod, parent, false);
        }
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // This is the same test as getItemViewType, so item_native holders land in case 0 and
        // item_mod holders in default: rows 9, 19 and 29 are ads.
        switch ((position + 1) % NATIVE_NUMBER) {
            case 0:
                JSONObject json = UtilsNative.get();
                View view = holder.parentView;

                // The ad is filled only when the JSON text is neither empty nor "{}" and
                // UtilsNative reports it is initialized; otherwise the row collapses.
                if (!json.toString().isEmpty() && UtilsNative.isInitialized() && !json.toString().equals("{}")) {
                    view.findViewById(R.id.native_outer_view).setVisibility(View.VISIBLE);

                    TextView title = view.findViewById(R.id.native_title);
                    TextView body = view.findViewById(R.id.native_text);
                    ImageView image = view.findViewById(R.id.native_main_image);
                    Button btn = view.findViewById(R.id.native_cta);

                    //Adapter always visible event
                    UtilsNative.itVisible(UtilsNative.current());

                    // get throws JSONException for a missing key. Fields are set in order, so with
                    // no "description" the title is already shown and the image is left unloaded.
                    try {
                        title.setText(json.get("title").toString());
                        body.setText(json.get("description").toString());
                        Picasso.get().load(json.get("image").toString()).into(image);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    //------------------------------------------ONCLICK
                    image.setOnClickListener(this);
                    // Both ad views route to this adapter's onClick, which reports the click to
                    // UtilsNative.
                    btn.setOnClickListener(this);
                }
                else {
                    //if adapter invisible event
                    view.findViewById(R.id.native_outer_view).setVisibility(View.GONE);
                    // The collapsed row asks for a new ad, which can only appear on a later bind
                    // of an ad row.
                    UtilsNative.refresh(); //found new native
                }
                break;
            default:
                position = holder.getAdapterPosition();
                // Subtracts the ad rows that come before this one: row 8 maps to item 8, row 10 to
                // item 9, and row 25 to 25 - 2 = 23.
                position = position - position / NATIVE_NUMBER;
                final ModelModAddonCategory item = modAddonList.get(position);

                if (item != null) {

                    if (holder.title != null) {
                        holder.title.setText(item.getTitle());
                    }

                    if (holder.description != null) {
                        holder.description.setText(item.getDescr());
                    }

                    // RGB_565 stores two bytes per pixel instead of four. The placeholder colour
                    // shows until the image arrives.
                    if (holder.image != null) {
                        Picasso.get().load(item.getImageUrl())
                                .config(Bitmap.Config.RGB_565)
                                .placeholder(R.color.color_load_image)
                                .into(holder.image);
                    }

                    // The detail button gets a listener only for items whose cost is 0; for other
                    // items a recycled holder's earlier listener is cleared.
                    if (holder.itemView != null && item.getCost() == 0 && holder.btnDetail != null) {
                        holder.btnDetail.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                // The listener reads the final item captured at bind time, so each
                                // bind of a recycled holder installs a listener for its new item.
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
     * An empty list gives 0 + (-1) / 9 = 0 rows, because integer division truncates toward zero.
     */
    @Override
    public int getItemCount() {
        // One ad slot after every nine items that have more after them: 25 items give 25 + 2 =
        // 27 rows, 19 items 19 + 2 = 21. With 9 items there is no ad row.
        int size = modAddonList.size();
        return size + (size - 1) / (NATIVE_NUMBER - 1);
    }

    /**
     * Каждый 10ый элемент является нативной рекламой
     */
    @Override
    public int getItemViewType(int position) {
        // VIEW_TYPE_NATIVE marks the native ad row; onCreateViewHolder inflates item_native for it.
        if ((position + 1) % NATIVE_NUMBER == 0) {
            return VIEW_TYPE_NATIVE;
        }
        return VIEW_TYPE_NORMAL;
    }

    /**
     * Both layouts build the same holder; findViewById returns null for ids a layout lacks, which
     * is why the normal-row bind checks each field and ad rows work through parentView.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        View parentView;
        TextView title, description;
        ImageView image;
        CardView btnDetail;

        ViewHolder(View v) {
            super(v);
            parentView = v;
            title = v.findViewById(R.id.title);
            image = v.findViewById(R.id.image);
            btnDetail = v.findViewById(R.id.btn_detail);
            description = v.findViewById(R.id.description);
        }
    }

    // On Click ADS
    @Override
    public void onClick(View view) {
        // Only the two ad views trigger UtilsNative.click; any other id does nothing.
        switch (view.getId()) {
            case R.id.native_cta:
            case R.id.native_main_image:
                UtilsNative.click();
                break;
        }
    }
}
