/*
 * Checks the start path under Robolectric: the launcher activity must lead to LoginActivity,
 * which, built from the Intent it was started with, must show exactly two tabs with the expected
 * Thai labels in order.
 */
package com.zenleza.punpop.sso;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherOpensTheLoginScreenWithBothTabs() {
        Activity splash = Robolectric.buildActivity(splashActivity.class).setup().get();
        // Moves the main looper five simulated seconds ahead, so that tasks splashActivity posted
        // with a delay of up to that long run before its started Intent is read.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        TabLayout tabs = login.findViewById(R.id.tabLayout);
        assertEquals(2, tabs.getTabCount());
        assertEquals("ผู้ประกันตน", tabs.getTabAt(0).getText());
        assertEquals("นายจ้าง", tabs.getTabAt(1).getText());
    }
}
