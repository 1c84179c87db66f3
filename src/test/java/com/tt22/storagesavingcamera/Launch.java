package com.tt22.storagesavingcamera;

import android.support.design.widget.TabLayout;
import android.widget.TextView;

import com.tt22.storagesavingcamera.activity.ActivityHome;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as the launcher would and prints what its first screen shows:
 * mvn test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void launch() {
        ActivityHome home = Robolectric.buildActivity(ActivityHome.class).setup().get();
        TextView badge = (TextView) home.findViewById(R.id.textview_credits_badge_actionbar);
        TabLayout tabs = (TabLayout) home.findViewById(R.id.view_pager_tab);
        System.out.println("Memory credits: " + badge.getText() + "; tabs: " + tabs.getTabCount());
    }
}
