package com.android.bc.player;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.android.bc.AppDriver;
import com.android.bc.PlayerActivity;
import com.android.bc.devicemanager.Device;
import com.android.bc.global.DeviceManager;
import com.android.bc.global.GlobalAppManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayerJobsTest {
    private static Device saveDevice(String name, String uid, String password, String type, int channels) {
        Device device = new Device();
        device.setDeviceName(name);
        device.setDeviceUid(uid);
        device.setDeviceIp("");
        device.setDevicePort("9000");
        device.setUserName("admin");
        device.setPassword(password);
        device.setDeviceType(type);
        device.setChannelCount(channels);
        assertTrue(DeviceManager.getInstance().addDeviceToSdk(device));
        assertTrue(GlobalAppManager.getInstance().addDeviceToDbAndDeviceList(device));
        return device;
    }

    @Test
    public void explore() throws Exception {
        saveDevice("Front Door", "SIMWIFICAM000001", "front123", "IPC", 1);
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) org.robolectric.RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        org.robolectric.Shadows.shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
        org.robolectric.shadows.ShadowLog.stream = System.out;
        AppDriver app = new AppDriver();
        Activity main = app.launchToMain();
        for (int i = 0; i < 20; i++) { app.idle(100); Thread.sleep(50); }
        System.out.println("main: " + AppDriver.texts(main.getWindow().getDecorView()));
        AppDriver.shot(main, "target/p_main.png");
        app.click(main.getWindow().getDecorView(), com.android.bc.R.id.recycle_item_snapshot);
        Activity player = null;
        for (int i = 0; i < 60 && player == null; i++) { player = app.follow(main, 100); Thread.sleep(50); }
        System.out.println("player: " + player);
        for (int i = 0; i < 30; i++) { app.idle(100); Thread.sleep(50); }
        System.out.println("player texts: " + AppDriver.texts(player.getWindow().getDecorView()));
        AppDriver.shot(player, "target/p_player.png");
        com.android.bc.devicemanager.Channel ch = GlobalAppManager.getInstance().getDeviceList().get(0).getChannelListSorted().get(0);
        System.out.println("status " + ch.getPreviewStatus() + " frame " + ch.getPreviewFrameData());
    }
}
