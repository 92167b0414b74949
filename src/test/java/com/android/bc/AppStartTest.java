/*
 * Drives a first launch through the app's start screens with AppDriver, in a Robolectric process
 * that draws with native graphics. The welcome activity leads to GuidePageActivity, whose pager is
 * swiped twice to reach the start button. Agreeing in the statement dialog then leads to
 * MainActivity. The texts of the guide and main screens are printed, and the main screen is saved
 * as an image under target.
 */
package com.android.bc;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import com.android.bc.login.GuidePageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The start: welcome, the guide pages, the statement, then the main screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {
    @Test
    public void firstStartGoesThroughTheGuideToTheMainScreen() throws Exception {
        AppDriver app = new AppDriver();
        Activity welcome = app.launch();
        Activity guide = app.follow(welcome, 1500);
        // The activity itself is the failure message, so a failed check names the screen that was
        // actually reached.
        assertTrue(String.valueOf(guide), guide instanceof GuidePageActivity);
        System.out.println("guide: " + AppDriver.texts(guide.getWindow().getDecorView()));

        // The start button is on the last of the three pages.
        app.swipeToNext(guide, guide.findViewById(R.id.view_pager));
        app.swipeToNext(guide, guide.findViewById(R.id.view_pager));
        app.click(guide.getWindow().getDecorView(), R.id.btn);
        Dialog statement = app.dialog();
        assertNotNull(statement);
        // The agreement box is ticked before the dialog's own button is pressed, in that order.
        app.click(statement.getWindow().getDecorView(), R.id.agree_term_button);
        app.click(statement.getWindow().getDecorView(), R.id.btn);

        Activity main = app.follow(guide, 1000);
        assertTrue(String.valueOf(main), main instanceof MainActivity);
        app.idle(2000);
        System.out.println("main: " + AppDriver.texts(main.getWindow().getDecorView()));
        AppDriver.shot(main, "target/start.png");
    }
}
