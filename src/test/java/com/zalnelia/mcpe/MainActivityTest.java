package com.zalnelia.mcpe;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;

import com.zalnelia.mcpe.activitys.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @After
    public void backgroundWorkEnded() throws Exception {
        // Runs after the test, even a failing one.
        Host.settle();
    }

    @Test
    public void startShowsThreeTabs() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ViewPager pager = activity.findViewById(R.id.pager);
        // Three pages. The other tests rely on index 1 being the install tab.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("Tab1", pager.getAdapter().getPageTitle(0));
        assertEquals("Tab2", pager.getAdapter().getPageTitle(1));
        assertEquals("Tab3", pager.getAdapter().getPageTitle(2));
    }
}
