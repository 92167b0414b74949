/*
 * Builds three equal-width bars and a fixed-width label in code, and starts blank.
 * checkPasswordStrength redraws it: it scores the text with getStrengthLevel and passes the level
 * to showLevel. Levels run 0 to 3, with 0 for a null or empty password. The level is both the
 * number of bars lit and the index into LEVEL_COLORS.
 */
package com.android.bc.component;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.bc.R;
import com.android.bc.util.Utility;

/**
 * Three bars and a word that rate a password as it is typed: weak, medium or strong. The score is
 * the number of kinds of character used (lower case, upper case, digits, others), raised by one
 * for 12 characters or more; under 8 characters a password is always weak.
 */
public class PasswordStrengthLayout extends LinearLayout {
    private static final String TAG = "PasswordStrengthLayout";
    private static final int LEVEL_WEAK = 1;
    private static final int LEVEL_MEDIUM = 2;
    private static final int LEVEL_STRONG = 3;
    /**
     * Index 0 is the colour of an unlit bar; indexes 1 to 3 are the weak, medium and strong
     * colours.
     */
    private static final int[] LEVEL_COLORS = {0xFFE1E1E1, 0xFFE53935, 0xFFFFA000, 0xFF4CAF50};

    private final View[] mBars = new View[3];
    private final TextView mLevelText;

    public PasswordStrengthLayout(Context context) {
        this(context, null);
    }

    public PasswordStrengthLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int gap = (int) Utility.dip2px(4);
        for (int i = 0; i < mBars.length; i++) {
            mBars[i] = new View(context);
            LayoutParams params = new LayoutParams(0, (int) Utility.dip2px(4), 1);
            params.rightMargin = gap;
            addView(mBars[i], params);
        }
        mLevelText = new TextView(context);
        mLevelText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        LayoutParams textParams = new LayoutParams((int) Utility.dip2px(64), LayoutParams.WRAP_CONTENT);
        textParams.leftMargin = gap;
        addView(mLevelText, textParams);
        showLevel(0);
    }

    static int getStrengthLevel(String password) {
        if (password == null || password.length() < 8) {
            // Any length from 1 to 7 is weak whatever the characters; null and empty give 0, which
            // clears the display.
            return password == null || password.isEmpty() ? 0 : LEVEL_WEAK;
        }
        boolean lower = false;
        boolean upper = false;
        boolean digit = false;
        boolean other = false;
        for (int i = 0; i < password.length(); i++) {
            char c = password.charAt(i);
            if (c >= 'a' && c <= 'z') {
                lower = true;
            } else if (c >= 'A' && c <= 'Z') {
                upper = true;
            } else if (c >= '0' && c <= '9') {
                digit = true;
            } else {
                other = true;
            }
        }
        // For example "abcd1234" scores 2, medium, and "Abcd1234!" scores 4, strong.
        // "abcdefgh1234" scores 1 plus 1 for its length, so 2, medium. Every character outside
        // ASCII letters and digits counts as other.
        int kinds = (lower ? 1 : 0) + (upper ? 1 : 0) + (digit ? 1 : 0) + (other ? 1 : 0);
        if (password.length() >= 12) {
            kinds++;
        }
        if (kinds >= 4) {
            return LEVEL_STRONG;
        }
        return kinds >= 2 ? LEVEL_MEDIUM : LEVEL_WEAK;
    }

    public void checkPasswordStrength(String password) {
        showLevel(getStrengthLevel(password));
    }

    private void showLevel(int level) {
        for (int i = 0; i < mBars.length; i++) {
            // The first level bars take the level's colour and the rest stay grey, so medium
            // lights two of the three.
            mBars[i].setBackgroundColor(i < level ? LEVEL_COLORS[level] : LEVEL_COLORS[0]);
        }
        mLevelText.setTextColor(LEVEL_COLORS[level]);
        switch (level) {
            case LEVEL_WEAK:
                mLevelText.setText(R.string.ui_password_strength_weak);
                break;
            case LEVEL_MEDIUM:
                mLevelText.setText(R.string.ui_password_strength_medium);
                break;
            case LEVEL_STRONG:
                mLevelText.setText(R.string.ui_password_strength_strong);
                break;
            default:
                mLevelText.setText("");
                break;
        }
    }
}
