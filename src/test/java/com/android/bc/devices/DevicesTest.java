package com.android.bc.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.android.bc.AppDriver;
import com.android.bc.R;
import com.android.bc.URLRequest.account.PasswordTokenRequest;
import com.android.bc.URLRequest.base.BaseRequest;
import com.android.bc.account.AccountManager;
import com.android.bc.component.BCNavigationBar;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.standin.CloudServer;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.function.BooleanSupplier;

/** The device jobs from the app's start: list, add by UID / QR / LAN, setup, modes. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DevicesTest {
    private CloudServer mServer;
    private final AppDriver app = new AppDriver();

    @Before
    public void setUp() throws Exception {
        mServer = CloudServer.start();
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    /** Logs in to the account server as the app's e-mail login does, so adding devices is allowed. */
    private void logIn() {
        mServer.addAccount("owner@example.com", "secret12", "Owner");
        final String[] json = new String[1];
        new PasswordTokenRequest("owner@example.com", "secret12", new BaseRequest.Delegate() {
            @Override
            public void onConfirm(String s) {
                json[0] = s;
            }

            @Override
            public void onReject(int code, String msg) {
                json[0] = "";
            }
        }).sendRequestAsync();
        waitFor(() -> json[0] != null, 5000);
        AccountManager.getInstance().setToken(new Gson().fromJson(json[0], AccountManager.TokenBean.class));
    }

    private void waitFor(BooleanSupplier condition, long maxMillis) {
        long end = System.currentTimeMillis() + maxMillis;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            app.idle(100);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private View root(Activity a) {
        return a.getWindow().getDecorView();
    }

    @Test
    public void addByUid() throws Exception {
        logIn();
        Activity main = app.launchToMain();
        BCNavigationBar nav = main.findViewById(R.id.navigation_help);
        nav.getRightButton().performClick();
        app.idle(500);
        System.out.println("capture: " + AppDriver.texts(root(main)));
        app.click(root(main), R.id.manual_input_layout);
        app.idle(500);
        System.out.println("uid: " + AppDriver.texts(root(main)));
        ((EditText) main.findViewById(R.id.edit_uid)).setText("SIMWIFICAM000001");
        app.click(root(main), R.id.btn);
        waitFor(() -> false, 4000);
        System.out.println("after: " + AppDriver.texts(root(main)));
        AppDriver.shot(main, "target/dev_add.png");
        com.android.bc.deviceconfig.LoginInputView pw = main.findViewById(R.id.edit_password_view);
        pw.initText("front123");
        app.click(root(main), R.id.btn_next);
        waitFor(() -> false, 4000);
        System.out.println("after login: " + AppDriver.texts(root(main)));
        System.out.println("devices: " + GlobalAppManager.getInstance().getDeviceList().size());
        AppDriver.shot(main, "target/dev_add2.png");
        Activity next = app.follow(main, 500);
        System.out.println("next: " + next);
    }
}
