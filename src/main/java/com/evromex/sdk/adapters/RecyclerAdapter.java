/*
 * Binds a list of AppwallItem rows into list_item views, showing title, description, icon and a
 * coin count scaled by incentFactor, and forwards a tap to the listener with the item the row
 * currently holds.
 */
package com.evromex.sdk.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evromex.sdk.R;
import com.evromex.sdk.models.AppwallItem;
import com.evromex.sdk.ui.AppwallActivity;
import com.evromex.sdk.utils.ImageUtils;

import java.util.List;

/**
 * {@link RecyclerView.Adapter} that can display an {@link AppwallItem} and makes a call to the
 * specified {@link AppwallActivity.OnListFragmentInteractionListener}.
 */
public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.ViewHolder> {

    /**
     * Only swaps the backing list; the RecyclerView redraws once it is notified of the change.
     */
    public void setData(List<AppwallItem> mValues) {
        this.mValues = mValues;
    }

    private List<AppwallItem> mValues;
    private final AppwallActivity.OnListFragmentInteractionListener mListener;
    /**
     * Multiplier applied to each item's payout before it is shown as coins.
     */
    private double incentFactor = 0d;

    public RecyclerAdapter(List<AppwallItem> items, AppwallActivity.OnListFragmentInteractionListener listener, double incentFactor) {
        mValues = items;
        mListener = listener;
        this.incentFactor = incentFactor;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row view itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        AppwallItem tapItem = mValues.get(position);
        if (tapItem == null) {
            // AppwallActivity's placeholder rows are null: they show empty and take no tap.
            holder.mItem = null;
            holder.mTextViewTitle.setText(null);
            holder.mTextViewDescription.setText(null);
            holder.mCoinsTextView.setText(null);
            ImageUtils.loadImage(holder.mIconImageView.getContext(), holder.mIconImageView, null);
            holder.mView.setOnClickListener(null);
            return;
        }
        String mTitle = tapItem.getTitle();
        String mDescription = tapItem.getDescription();
        holder.mItem = tapItem;
        holder.mTextViewTitle.setText(mTitle);
        holder.mTextViewDescription.setText(mDescription);

        // Payout times factor times 100, rounded to the nearest whole number: payout 0.35 with
        // factor 2.0 gives 70.0, shown as 70; with the default factor 0 every row shows 0.
        holder.mCoinsTextView.setText(String.valueOf((int) Math.round(tapItem.getPayout() * incentFactor * 100)));

        ImageUtils.loadImage(holder.mIconImageView.getContext(), holder.mIconImageView, tapItem.getIcon());
        // The handler reads holder.mItem when the tap happens rather than capturing tapItem, so it
        // reports whatever item the holder is bound to at that moment.
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener) {
                    mListener.onListFragmentInteraction(holder.mItem);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Counts null placeholder rows as well, since they are entries in the same list.
        return mValues.size();
    }

    /**
     * Looks up the four child views once per inflated row so binding does not search the layout
     * again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mTextViewTitle;
        public final TextView mTextViewDescription;
        public final TextView mCoinsTextView;
        public final ImageView mIconImageView;
        /**
         * Null while the holder shows a placeholder row.
         */
        public AppwallItem mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mTextViewTitle = view.findViewById(R.id.appwall_item_title);
            mTextViewDescription = view.findViewById(R.id.appwall_item_description);
            mCoinsTextView = view.findViewById(R.id.appwall_coins_count);
            mIconImageView = view.findViewById(R.id.appwall_item_icon);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + mTextViewTitle.getText() + "'";
        }
    }
}
