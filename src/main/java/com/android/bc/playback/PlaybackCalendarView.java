/*
 * Extends the month calendar with two day decorators that split the days into highlighted and
 * normal ones. init registers both decorators. Each setter stores its value in a field that the
 * decorators read, then calls invalidateDecorators so the calendar applies them again. The
 * highlighted set is the only state the two share, and their shouldDecorate tests are exact
 * opposites, so every day gets exactly one of them. setTitleColor walks the child views to find
 * the month title text.
 */
package com.android.bc.playback;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.spans.DotSpan;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The playback calendar: days with recordings are highlighted (their own colour, bold, a dot
 * under the number) and, if asked, the other days can't be picked.
 */
public class PlaybackCalendarView extends MaterialCalendarView {
    private static final String TAG = "PlaybackCalendarView";

    /**
     * A HashSet, so the test made for each drawn day takes constant time. Days match through
     * CalendarDay equals and hashCode, not by instance.
     */
    private final Set<CalendarDay> mHighlightDates = new HashSet<>();
    private int mNormalTextColor = Color.GRAY;
    private int mHighlightTextColor = Color.BLACK;
    private boolean mIsUnhighlightDatesClickable = true;

    public PlaybackCalendarView(Context context) {
        super(context);
        init();
    }

    public PlaybackCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Both decorators read the fields when they decorate, not when they are added, so a later
     * setter only has to call invalidateDecorators.
     */
    private void init() {
        addDecorator(new NormalDayDecorator());
        addDecorator(new HighlightDayDecorator());
    }

    public void setNormalTextColor(int color) {
        mNormalTextColor = color;
        invalidateDecorators();
    }

    public void setHighLightTextColor(int color) {
        mHighlightTextColor = color;
        invalidateDecorators();
    }

    /**
     * Replaces the set rather than merging into it. A null or empty list removes every highlight,
     * and when unhighlighted days are not clickable that disables every day.
     */
    public void setHighLightDate(List<CalendarDay> highlightDates) {
        mHighlightDates.clear();
        if (highlightDates != null) {
            mHighlightDates.addAll(highlightDates);
        }
        invalidateDecorators();
    }

    /**
     * Returns a copy in set order, so duplicates given to setHighLightDate appear once and
     * changing the list leaves the calendar as it is.
     */
    public List<CalendarDay> getHighLightDate() {
        return new ArrayList<>(mHighlightDates);
    }

    public void setIsUnhighlightDatesClickable(boolean clickable) {
        mIsUnhighlightDatesClickable = clickable;
        invalidateDecorators();
    }

    /**
     * Colours the month title (the text between the arrows of the top bar).
     */
    public void setTitleColor(int color) {
        // The search result is dropped, so when no plain TextView is found nothing happens.
        setTitleColor(this, color);
    }

    /**
     * Depth-first search that colours only the first child whose class is exactly TextView, so
     * TextView subclasses are skipped. It then returns true all the way up the recursion to stop.
     */
    private static boolean setTitleColor(ViewGroup group, int color) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child.getClass() == TextView.class) {
                ((TextView) child).setTextColor(color);
                return true;
            }
            // The ViewPager that holds the month pages is not searched, so no view inside a month
            // page is taken for the title.
            if (child instanceof ViewGroup && !(child instanceof androidx.viewpager.widget.ViewPager)
                    && setTitleColor((ViewGroup) child, color)) {
                return true;
            }
        }
        return false;
    }

    private class NormalDayDecorator implements DayViewDecorator {
        @Override
        public boolean shouldDecorate(CalendarDay day) {
            return !mHighlightDates.contains(day);
        }

        @Override
        public void decorate(DayViewFacade view) {
            view.addSpan(new ForegroundColorSpan(mNormalTextColor));
            // Disabling happens only in this decorator, so when clickable is off the days with
            // recordings are the only ones left selectable.
            view.setDaysDisabled(!mIsUnhighlightDatesClickable);
        }
    }

    private class HighlightDayDecorator implements DayViewDecorator {
        @Override
        public boolean shouldDecorate(CalendarDay day) {
            return mHighlightDates.contains(day);
        }

        @Override
        public void decorate(DayViewFacade view) {
            view.addSpan(new ForegroundColorSpan(mHighlightTextColor));
            view.addSpan(new StyleSpan(Typeface.BOLD));
            // The dot radius is 2dp turned into pixels; on a screen of density 3 that is 2 * 3 = 6
            // pixels.
            view.addSpan(new DotSpan(2 * getResources().getDisplayMetrics().density, 0xff00a8ff));
        }
    }
}
