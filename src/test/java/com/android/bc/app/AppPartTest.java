package com.android.bc.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.android.bc.AppDriver;
import com.android.bc.ForegroundLockActivity;
import com.android.bc.MainActivity;
import com.android.bc.R;
import com.android.bc.SettingsActivity;
import com.android.bc.global.GlobalApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The app part's jobs, from the app's start through the side menu. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppPartTest {
    private final AppDriver mApp = new AppDriver();

    @Test
    public void localPasswordSetChangeLockAndDelete() throws Exception {
        Activity settings = openFromMenu(R.string.common_view_settings);
        assertTrue(String.valueOf(settings), settings instanceof SettingsActivity);
        View root = settings.getWindow().getDecorView();

        mApp.clickText(root, settings.getString(R.string.sidebar_settings_page_app_password));
        type(root, R.id.edt_password, "1234");
        type(root, R.id.edt_password_confirm, "1234");
        save(settings);
        assertTrue(GlobalApplication.getInstance().getLocalPasswordManager().getIsSetPassword());

        mApp.clickText(root, settings.getString(R.string.common_changePassword));
        type(root, R.id.edt_password, "1234");
        type(root, R.id.edt_new_password, "5678");
        type(root, R.id.edt_new_password_confirm, "5678");
        save(settings);
        assertNotNull(AppDriver.findText(root, settings.getString(R.string.common_changePassword)));

        // The next start asks for the changed password before the main screen.
        Activity lock = mApp.follow(mApp.launch(), 1500);
        assertTrue(String.valueOf(lock), lock instanceof ForegroundLockActivity);
        View lockRoot = lock.getWindow().getDecorView();
        type(lockRoot, R.id.unlock_item, "5678");
        mApp.click(lockRoot, R.id.unlock_button);
        Activity main = mApp.follow(lock, 500);
        assertTrue(String.valueOf(main), main instanceof MainActivity);

        mApp.clickText(root, settings.getString(R.string.sidebar_settings_page_app_password));
        type(root, R.id.edt_password, "5678");
        save(settings);
        assertFalse(GlobalApplication.getInstance().getLocalPasswordManager().getIsSetPassword());
        assertEquals(null, AppDriver.findText(root, settings.getString(R.string.common_changePassword)));
    }

    private Activity openFromMenu(int title) {
        Activity main = mApp.launchToMain();
        assertTrue(String.valueOf(main), main instanceof MainActivity);
        View root = main.getWindow().getDecorView();
        mApp.click(root, R.id.base_left_button);
        mApp.settle(main, 600);
        mApp.clickText(root, main.getString(title));
        return mApp.follow(main, 500);
    }

    private void save(Activity activity) {
        mApp.clickText(activity.getWindow().getDecorView(), activity.getString(R.string.common_dialog_save_button));
        mApp.idle(300);
    }

    /** Types into the shown edit text with the id, or the edit text inside the shown view with the id. */
    private static void type(View root, int id, String text) {
        View v = shown(root, id);
        assertNotNull("no shown view " + root.getResources().getResourceEntryName(id), v);
        EditText edit = v instanceof EditText ? (EditText) v : firstEdit(v);
        edit.setText(text);
    }

    private static View shown(View v, int id) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v.getId() == id) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = shown(((ViewGroup) v).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static EditText firstEdit(View v) {
        if (v instanceof EditText) {
            return (EditText) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText e = firstEdit(((ViewGroup) v).getChildAt(i));
                if (e != null) {
                    return e;
                }
            }
        }
        return null;
    }
}
