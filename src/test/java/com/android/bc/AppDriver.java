package com.android.bc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.android.bc.account.AccountManager;
import com.android.bc.account.BindDeviceListManager;
import com.android.bc.api.JniAPI;
import com.android.bc.component.CommonEditText;
import com.android.bc.global.CMDSubscriptionCenter;
import com.android.bc.global.CellularDataReminder;
import com.android.bc.global.DeviceManager;
import com.android.bc.global.GlobalAppManager;
import com.android.bc.global.GlobalApplication;
import com.android.bc.pushmanager.PushManager;
import com.android.bc.util.Utility;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Drives the app as a person would: starts activities as the app asks for them, reads and clicks the screen. */
public final class AppDriver {
    private final List<ActivityController<? extends Activity>> mControllers = new ArrayList<>();
    private final List<ActivityController<? extends Activity>> mStopped = new ArrayList<>();

    /** Launches the manifest's launcher activity, as Android starts the app. */
    public Activity launch() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return start(launch);
    }

    /**
     * Launches the app as it starts after its first run (guide seen, statement agreed) and follows it to the
     * main screen.
     */
    public Activity launchToMain() {
        Utility.setShareFileData(RuntimeEnvironment.getApplication(), "SHOW_APP_GUIDE_PAGE", false);
        Utility.setShareFileData(RuntimeEnvironment.getApplication(), GlobalApplication.SHARE_FILE_KEY_IS_AGREE_STATEMENT_NEW, true);
        // Agreeing to the statement on the first run registered the push SDK, which keeps its token.
        PushManager.getPushAdapter().initPushSdk(RuntimeEnvironment.getApplication());
        Activity welcome = launch();
        Activity next = follow(welcome, 1500);
        idle(1000);
        return next;
    }

    @SuppressWarnings("unchecked")
    public Activity start(Intent intent) {
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
            mControllers.add(controller);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Brings an earlier activity back to the front, as Android does when the activities started above it
     * have finished: it is paused and stopped if it still runs, then started and resumed again.
     */
    public void returnTo(Activity activity) {
        ActivityController<? extends Activity> controller = controllerOf(activity);
        stop(controller);
        controller.restart().start().resume();
        idle(100);
    }

    /** Android makes the activity anew, as on rotation: it saves its state, ends, and a new one takes it; returns the new one. */
    public Activity recreate(Activity activity) {
        ActivityController<? extends Activity> controller = controllerOf(activity);
        controller.recreate();
        idle(100);
        return controller.get();
    }

    /** The user leaves the app with the Home key: every running activity is paused and stopped. */
    public void home() {
        for (ActivityController<? extends Activity> controller : mControllers) {
            stop(controller);
        }
        idle(100);
    }

    /** Runs the services the app asked Android to start (startService), each with its intent. */
    @SuppressWarnings("unchecked")
    public void runStartedServices() {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            try {
                Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
                Robolectric.buildService(cls, intent).create().startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }
        idle(100);
    }

    private ActivityController<? extends Activity> controllerOf(Activity activity) {
        for (ActivityController<? extends Activity> controller : mControllers) {
            if (controller.get() == activity) {
                return controller;
            }
        }
        throw new AssertionError("not started here: " + activity);
    }

    private static void stop(ActivityController<? extends Activity> controller) {
        Lifecycle.State state = ((LifecycleOwner) controller.get()).getLifecycle().getCurrentState();
        if (state.isAtLeast(Lifecycle.State.RESUMED)) {
            controller.pause();
        }
        if (state.isAtLeast(Lifecycle.State.STARTED)) {
            controller.stop();
        }
    }

    /**
     * Drops what the app keeps in static singletons, as the end of its process would: Robolectric gives each
     * test a new Application and database, but the app's singletons outlive a test in this JVM.
     */
    public static void newProcess() {
        GlobalAppManager.getInstance().release();
        JniAPI.nativeRemoveAllDevices();
        ReflectionHelpers.setStaticField(DeviceManager.class, "sInstance", null);
        ReflectionHelpers.setStaticField(CellularDataReminder.class, "sInstance", null);
        GlobalApplication.isMainActivityLaunched = false;
        GlobalApplication.isPlayerActivityLaunched = false;
        // The account's instance is final: it takes the fields of one made anew from the saved state.
        AccountManager account = ReflectionHelpers.callConstructor(AccountManager.class);
        for (Field field : AccountManager.class.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers())) {
                ReflectionHelpers.setField(AccountManager.getInstance(), field.getName(), ReflectionHelpers.getField(account, field.getName()));
            }
        }
        ReflectionHelpers.setStaticField(BindDeviceListManager.class, "cloudBoundDeviceList", null);
        // The file provider keeps the folders it shares from, which are each test's own.
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
        // An answer still on its way from a device thread reaches no page of the next test.
        synchronized (ReflectionHelpers.getStaticField(CMDSubscriptionCenter.class, "sLock")) {
            ((List<?>) ReflectionHelpers.getStaticField(CMDSubscriptionCenter.class, "sSubscriptions")).clear();
        }
    }

    /** A new process, whose application loads the devices from its database. */
    public static void restart() {
        newProcess();
        GlobalApplication.getInstance().initApplication();
    }

    /** Lets the main thread run for the given time, then starts the activity that the app asked for, if any. */
    public Activity follow(Activity from, long millis) {
        idle(millis);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return next == null ? null : start(next);
    }

    /** The user leaves the app (home key): every activity still alive stops, finished ones go away. */
    public void toBackground() {
        for (ActivityController<? extends Activity> controller : mControllers) {
            Activity activity = controller.get();
            if (activity.isDestroyed() || mStopped.contains(controller)) {
                continue;
            }
            controller.pause().stop();
            mStopped.add(controller);
            if (activity.isFinishing()) {
                controller.destroy();
            }
        }
        idle(100);
    }

    /** The user comes back to the app: its top activity starts again; returns the activity the app then asks for, if any. */
    public Activity toForeground() {
        for (int i = mControllers.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = mControllers.get(i);
            if (mStopped.remove(controller) && !controller.get().isDestroyed()) {
                controller.restart().resume();
                return follow(controller.get(), 100);
            }
        }
        return null;
    }

    /** Brings an activity back to the front, as when the one it started finishes: paused, then resumed. */
    public void resume(Activity activity) {
        for (ActivityController<? extends Activity> controller : mControllers) {
            if (controller.get() == activity) {
                controller.pause().resume();
                idle(100);
                return;
            }
        }
        throw new AssertionError("not started here: " + activity);
    }

    public void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Lets the main looper run in small steps, and the other threads (the device stand-in's, the servers',
     * Glide's, the app's executors) run in real time between them, until the condition holds; a slow
     * machine gets a generous deadline.
     */
    public void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            idle(100);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Waits, without letting the main thread run, until the condition holds: what the other threads (the
     * servers, the device stand-in) do before the screen takes their answers, as when a person taps again
     * before the answer to the first tap has come.
     */
    public void waitOffMain(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Lets the main thread run while drawing the activity's window every frame, so motions that advance only
     * as the screen is drawn (a drawer sliding open, a pager settling) reach their end, as on a phone.
     */
    public void settle(Activity activity, long millis) {
        View v = activity.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        for (long t = 0; t < millis; t += 16) {
            idle(16);
            v.draw(c);
        }
    }

    /** A finger drags the pager from right to left, on to its next page, which it then settles on. */
    public void swipeToNext(Activity activity, View pager) {
        float y = pager.getHeight() / 2f;
        float x0 = pager.getWidth() * 0.9f;
        float x1 = pager.getWidth() * 0.1f;
        long t = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y, 0));
        for (int i = 1; i <= 10; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 30, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 330, MotionEvent.ACTION_UP, x1, y, 0));
        settle(activity, 1000);
    }

    public Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The root view of the window added last (a popup window, a dialog or an activity), as it lies on top. */
    public static View topWindow() {
        try {
            Class<?> globalClass = Class.forName("android.view.WindowManagerGlobal");
            Object global = globalClass.getMethod("getInstance").invoke(null);
            String[] names = (String[]) globalClass.getMethod("getViewRootNames").invoke(global);
            return names.length == 0 ? null
                    : (View) globalClass.getMethod("getRootView", String.class).invoke(global, names[names.length - 1]);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Opens the side menu with the bar's menu button, unless it is open, and taps the account at its top. */
    public Activity openAccount(Activity main) {
        View account = main.findViewById(R.id.rl_account_container);
        if (!account.isShown()) {
            click(main.getWindow().getDecorView(), R.id.base_left_button);
            settle(main, 600);
        }
        tap(account);
        return follow(main, 300);
    }

    /** Logs in to the account with e-mail and password from the side menu, and waits for the account's profile. */
    public void logIn(Activity main, String email, String password) {
        Activity login = openAccount(main);
        click(top(login), R.id.tv_login_with_email);
        type(top(login), R.id.login_edit_username, email);
        type(top(login), R.id.login_edit_password, password);
        click(top(login), R.id.btn_login);
        waitFor("the login", login::isFinishing);
        resume(main);
        // The account's profile comes after the login, as its own request.
        waitFor("the profile", () -> !AccountManager.getInstance().getDisplayName().isEmpty());
    }

    /** Opens the cloud video list from the side menu, once the account's data has come. */
    public void openCloud(Activity main) {
        waitFor("the cloud row", () -> main.findViewById(R.id.tv_cloud).getVisibility() == View.VISIBLE);
        click(main.getWindow().getDecorView(), R.id.tv_cloud);
        // The card asks for the account's data first, which arrives after the login.
        waitFor("the account's data", () -> AccountManager.getInstance().getIsHasAccountData());
        click(main.getWindow().getDecorView(), R.id.cloud_card_internal);
    }

    /** The view of the fragment shown last, which the person sees on top (fragments in fragments too). */
    public static View top(Activity activity) {
        View shown = top(((FragmentActivity) activity).getSupportFragmentManager());
        return shown == null ? activity.getWindow().getDecorView() : shown;
    }

    private static View top(FragmentManager manager) {
        View shown = null;
        for (Fragment f : manager.getFragments()) {
            if (f.getView() != null && f.isVisible()) {
                View child = top(f.getChildFragmentManager());
                shown = child != null ? child : f.getView();
            }
        }
        return shown;
    }

    /** Types into the edit text with the id. */
    public static void type(View screen, int id, String text) {
        View v = screen.findViewById(id);
        if (v instanceof CommonEditText) {
            ((CommonEditText) v).setText(text);
        } else {
            ((EditText) v).setText(text);
        }
    }

    /** Types into the edit box of the row that shows the label, as a finger that taps it first would. */
    public EditText fill(View root, String label, String text) {
        View row = findText(root, label);
        EditText edit = null;
        while (edit == null) {
            row = (View) row.getParent();
            edit = findEdit(row);
        }
        edit.requestFocus();
        edit.setText(text);
        idle(100);
        return edit;
    }

    private static EditText findEdit(View v) {
        if (v instanceof EditText) {
            return (EditText) v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                EditText e = findEdit(g.getChildAt(i));
                if (e != null) {
                    return e;
                }
            }
        }
        return null;
    }

    /** Clicks the shown view with the id (where the id stands more than once, the shown one). */
    public void click(View root, int id) {
        View v = findShown(root, id);
        if (v == null) {
            throw new AssertionError("no shown view " + root.getResources().getResourceEntryName(id));
        }
        tap(v);
        idle(100);
    }

    /** Taps the view as a finger does: a view that is not shown can't be tapped. */
    public boolean tap(View v) {
        return shown(v).performClick();
    }

    /** Presses the view long, as a finger does: only a view that is shown. */
    public boolean longPress(View v) {
        return shown(v).performLongClick();
    }

    /** The view, which a finger can reach only when it is shown. */
    public static View shown(View v) {
        if (!v.isShown()) {
            throw new AssertionError("a finger can't reach a view that is not shown: " + v);
        }
        return v;
    }

    /** The first view under the root with the id that is shown, or null. */
    public static View findShown(View v, int id) {
        if (v.getId() == id && v.isShown()) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = findShown(g.getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the visible view that shows the text, or its nearest clickable parent, as a finger would. */
    public void clickText(View root, String text) {
        View v = findText(root, text);
        if (v == null) {
            throw new AssertionError("no text '" + text + "' in " + texts(root));
        }
        while (!v.isClickable() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        tap(v);
        idle(100);
    }

    public static View findText(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = findText(g.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts of the visible text views under the root, in drawing order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.length() > 0) {
                out.add(t.toString());
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }

    /** Draws the activity's window into a PNG. */
    public static void shot(Activity activity, String path) throws Exception {
        View v = activity.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        try (FileOutputStream o = new FileOutputStream(path)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
    }
}
