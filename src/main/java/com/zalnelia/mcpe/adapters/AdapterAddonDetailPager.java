/*
 * Supplies a single-page ViewPager for an add-on's details. getItem builds a FragmentAddonPreview
 * from the stored name, image URL and description plus the size and file URL read from the detail
 * model.
 */
package com.zalnelia.mcpe.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.zalnelia.mcpe.R;
import com.zalnelia.mcpe.fragments.FragmentAddonPreview;
import com.zalnelia.mcpe.interfaces.Constants;
import com.zalnelia.mcpe.model.ModelModAddonDetail;

public class AdapterAddonDetailPager extends FragmentStatePagerAdapter implements Constants {

    private ModelModAddonDetail modAddonDetailModel;
    private Context context;
    private String mName;
    private String mImageUrl;
    private String mDescription;

    public AdapterAddonDetailPager(Context context, FragmentManager fm, ModelModAddonDetail modAddonDetailModel,
    String name, String imageurl, String description) {

        super(fm);
        this.mName = name;
        this.mImageUrl = imageurl;
        this.mDescription = description;
        this.context = context;
        this.modAddonDetailModel = modAddonDetailModel;
    }

    @Override
    public Fragment getItem(int position) {

        // The position is ignored, and a new fragment is built on each call. The model must be
        // non-null here.
        return FragmentAddonPreview.newInstance(mName, mImageUrl, modAddonDetailModel.getSize(),
                modAddonDetailModel.getUrlFile(), mDescription);
    }

    @Override
    public CharSequence getPageTitle(int position) {

        return context.getString(R.string.abc_action_bar_home_description);
    }

    @Override
    public int getCount() {
        // With a count of 1, getItem and getPageTitle are only asked for position 0.
        return 1;
    }
}
