/*
 * Runs the app once from its launcher and records the welcome screen, then the home screen,
 * printing each screen's texts and saving a PNG of it named by step number and activity class.
 */
package com.ralvalor.android.app.ridejoy;

import static com.ralvalor.android.app.ridejoy.AppDriver.launch;
import static com.ralvalor.android.app.ridejoy.AppDriver.next;
import static com.ralvalor.android.app.ridejoy.AppDriver.runFor;
import static com.ralvalor.android.app.ridejoy.AppDriver.savePicture;
import static com.ralvalor.android.app.ridejoy.AppDriver.texts;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start command (README): runs the app under Robolectric from its launcher against the backend
 * stand-in, and shows each screen it reaches: its texts on the console, its picture in target/screens/.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {
    @Test
    public void start() throws Exception {
        Activity welcome = launch();
        show(1, welcome);
        Activity home = next();
        // Home gets 3 s to load its content before its texts and picture are taken.
        runFor(3000);
        show(2, home);
    }

    /**
     * The step comes first in the name, e.g. step 2 of RjHomeActivity gives
     * target/screens/2-RjHomeActivity.png, so pictures sort in the order they were shown.
     */
    private static void show(int step, Activity activity) throws Exception {
        String name = activity.getClass().getSimpleName();
        System.out.println("== " + name + ": " + String.join(" | ", texts(activity)));
        File picture = new File("target/screens/" + step + "-" + name + ".png");
        savePicture(activity, picture);
        System.out.println("   picture: " + picture);
    }
}
