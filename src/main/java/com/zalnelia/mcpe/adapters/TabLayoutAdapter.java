/*
 * Backs a three-tab ViewPager: positions 0, 1 and 2 map to the top, install and more fragments,
 * each given its 1-based tab number. Titles come from a fixed array indexed by position.
 */
package com.zalnelia.mcpe.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.zalnelia.mcpe.fragments.InstallFragment;
import com.zalnelia.mcpe.fragments.MoreFragment;
import com.zalnelia.mcpe.fragments.TopFragment;

public class TabLayoutAdapter extends FragmentPagerAdapter {
    /**
     * This must not exceed the length of tabTitles, because getPageTitle indexes that array
     * directly.
     */
    final int PAGE_COUNT = 3;
    // Заголовки вкладок

    private String tabTitles[] = new String[] {"Tab1", "Tab2", "Tab3" };

    private Context context;

    /**
     * Holds the last fragment built; a position outside 0-2 returns that previous fragment, or
     * null before any was built.
     */
    Fragment fragment = null;

    public TabLayoutAdapter(FragmentManager fm,Context context) {
        super(fm);
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        // Возвращает фрагмент, соответствующий вкладке по ee позиции (0-2)
        if(position == 0){
            // Each call builds a new fragment; tab 0 gets the number 1.
            fragment = TopFragment.newInstance(position+1);
        }
        else if(position == 1){
            fragment = InstallFragment.newInstance(position+1);
        }
        else if(position == 2){
            fragment = MoreFragment.newInstance(position+1);
        }

        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Генерируем заголовок в зависимости от позиции вкладки (0-2)
        return tabTitles[position];
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }

}
