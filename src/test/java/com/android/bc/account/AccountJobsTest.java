package com.android.bc.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.android.bc.AppDriver;
import com.android.bc.R;
import com.android.bc.account.view.AccountCenterActivity;
import com.android.bc.account.view.LoginAccountActivity;
import com.android.bc.component.CommonEditText;
import com.android.bc.standin.CloudServer;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The account jobs, from the side menu of the main screen, against the cloud server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    private CloudServer mServer;
    private final AppDriver mApp = new AppDriver();

    @Before
    public void setUp() throws Exception {
        mServer = CloudServer.start();
        org.robolectric.shadows.ShadowLog.stream = System.out;
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void registerWithEmailLogsInAndLogOutEndsIt() {
        Activity main = mApp.launchToMain();
        Activity login = openAccount(main);
        assertTrue(String.valueOf(login), login instanceof LoginAccountActivity);
        mApp.click(top(login), R.id.tv_login_with_email);
        mApp.click(top(login), R.id.tv_register);
        type(top(login), R.id.login_edit_username, "new@example.com");
        type(top(login), R.id.login_edit_password, "secret123");
        mApp.click(top(login), R.id.im_check_agree);
        mApp.click(top(login), R.id.btn_login);
        waitFor(() -> login.isFinishing());
        assertNotNull(mServer.getAccount("new@example.com"));
        assertTrue(AccountManager.getInstance().isLogin());

        Activity center = openAccount(main);
        assertTrue(String.valueOf(center), center instanceof AccountCenterActivity);
        mApp.click(root(center), R.id.btn_logout);
        mApp.clickText(mApp.dialog().getWindow().getDecorView(), center.getString(R.string.common_dialog_exit));
        assertFalse(AccountManager.getInstance().isLogin());
    }

    private Activity openAccount(Activity main) {
        main.findViewById(R.id.rl_account_container).performClick();
        return mApp.follow(main, 300);
    }

    private static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /** The view of the fragment shown last, which the person sees on top. */
    private static View top(Activity activity) {
        View shown = null;
        for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (f.getView() != null && f.isVisible()) {
                shown = f.getView();
            }
        }
        return shown == null ? root(activity) : shown;
    }

    private void type(View screen, int id, String text) {
        View v = screen.findViewById(id);
        if (v instanceof CommonEditText) {
            ((CommonEditText) v).setText(text);
        } else {
            ((EditText) v).setText(text);
        }
    }

    private void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            mApp.idle(100);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("condition not met; toast: " + ShadowToast.getTextOfLatestToast(), condition.getAsBoolean());
    }
}
