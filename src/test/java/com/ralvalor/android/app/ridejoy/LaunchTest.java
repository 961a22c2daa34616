package com.ralvalor.android.app.ridejoy;

import static com.ralvalor.android.app.ridejoy.AppDriver.launch;
import static com.ralvalor.android.app.ridejoy.AppDriver.next;
import static com.ralvalor.android.app.ridejoy.AppDriver.texts;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.ralvalor.android.app.ridejoy.activity.base.RjHomeActivity;
import com.ralvalor.android.app.ridejoy.activity.base.RjWelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Arrays;

@RunWith(AppTestRunner.class)
public class LaunchTest {
    @Test
    public void launcherShowsWelcomeThenHomeWithFourTabs() {
        Activity welcome = launch();
        assertTrue(welcome instanceof RjWelcomeActivity);
        Activity home = next();
        assertTrue(home instanceof RjHomeActivity);
        assertTrue(texts(home).containsAll(Arrays.asList("资讯", "24h", "VIP", "我的")));
    }
}
