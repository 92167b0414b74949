/*
 * Shows a full-screen picker for a start or end time given as month, week, optional day, hour and
 * minute, each kept as a list index in an ordered map keyed by row mode. A caller calls show(...)
 * with starting indices. If onCreate has not run yet, the values wait in a runnable that onCreate
 * posts; otherwise realShow refills the map and redraws at once. Tapping an item stores its index
 * for the active row and moves to the next key in map order. Tapping a row header jumps back to
 * that row if it already holds a valid index. Done passes every index to the confirm listener only
 * when none is -1, and dismiss resets the map and the active row.
 */
package com.android.bc.deviceconfig.DeviceSetupConfig;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.IntDef;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.bc.CloudStorage.SingleSelectAdapter;
import com.android.bc.R;
import com.android.bc.sdkdata.remoteConfig.GeneralInfo.BCDSTData;
import com.android.bc.util.Utility;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class InitDstDurationDialog extends Dialog {


    /**
     * Row keys used in mSelectMap and as the active row; auto-advance follows the map's insertion
     * order, not these numbers.
     */
    public static final int MONTH_MODE   = 1;
    public static final int WEEK_MODE   = 2;
    public static final int DAY_MODE  = 3;
    public static final int HOUR_MODE = 4;
    public static final int MINUTE_MODE = 5;
    @IntDef({MONTH_MODE, WEEK_MODE, DAY_MODE,HOUR_MODE, MINUTE_MODE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface RowMode {
    }
    private View mContentView;
    private LinearLayout mSelMinuteLayout;
    private LinearLayout mSelHourLayout;
    private LinearLayout mSelDayLayout;
    private LinearLayout mSelMonthLayout;
    private LinearLayout mSelWeekLayout;
    private TextView mSelMinuteTv;
    private TextView mSelHourTv;
    private TextView mSelDayTv;
    private TextView mSelMonthTv;
    private TextView mSelWeekTv;
    private TextView mDoneTv;
    private TextView mCancelTv;
    private TextView mTitleTv;
    private View mSelMinuteLine;
    private View mSelHourLine;
    private View mSelDayLine;
    private View mSelMonthLine;
    private View mSelWeekLine;

    /**
     * Row whose options the list currently shows; dismiss sets it back to MONTH_MODE, and realShow
     * leaves it unchanged.
     */
    private int mUserSelectedMode = MONTH_MODE;
    /**
     * Filled by initData with 0 to 23; an hour index in mSelectMap is a position in this list.
     */
    public List<String> mHourStrings = new ArrayList<>();
    public List<String> mMinuteStrings = new ArrayList<>();
    /**
     * Selected index per row, in insertion order, which drives both auto-advance and the header
     * label loop. A value of -1 marks a row with no choice yet, and DAY_MODE is absent when show
     * was given no day.
     */
    private Map<Integer,Integer> mSelectMap = Collections.synchronizedMap(new LinkedHashMap<>());
    private RecyclerView mList;
    private SingleSelectAdapter mSingleSelectAdapter;
    private OnConfirmListener mOnConfirmListener;
    /**
     * Set by show, echoed back to the confirm listener so it knows which boundary was edited.
     */
    private boolean mIsStartTime;
    public InitDstDurationDialog(Context context) {
        super(context);
    }

    public InitDstDurationDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected InitDstDurationDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView; requesting a window feature after content is added
        // throws.
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // The content view outlives dismiss; if a previous create attached it to a parent, detach
        // it so setContentView can add it again.
        if (mContentView != null && (mContentView.getParent() instanceof ViewGroup)) {
            ((ViewGroup) mContentView.getParent()).removeView(mContentView);
        }
        // Views, labels and listeners are set up only on the first create; later creates reuse
        // them.
        if (mContentView == null) {
            mContentView = LayoutInflater.from(getContext()).inflate(R.layout.dst_duration_select_layout, null);
            initView();
            initData();
            setListener();
        }
        setContentView(mContentView);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Only Cancel or Done close the dialog; back press and outside taps do nothing.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        // show(...) reads this flag to choose between applying values now or deferring them; the
        // pending runnable is posted to run after onCreate returns and cleared so it runs once.
        mIsCreated=true;
        if (mRunnableAfterCreated != null) {
            new Handler().post(mRunnableAfterCreated);
            mRunnableAfterCreated = null;
        }

    }

    private void setListener() {
        mCancelTv.setOnClickListener(v -> dismiss());
        mDoneTv.setOnClickListener(v -> {
            // With no listener, Done only calls Utility.showErrorTag and the dialog stays open.
            if (mOnConfirmListener == null) {
                Utility.showErrorTag();
            } else {
                // Any row still at -1 blocks confirmation and keeps the dialog open.
                if (mSelectMap.containsValue(-1)) {
                    return;
                }

                mOnConfirmListener.onConfirm(
                        mSelectMap.get(MONTH_MODE),
                        mSelectMap.get(WEEK_MODE),
                        mSelectMap.containsKey(DAY_MODE)?mSelectMap.get(DAY_MODE):null,
                        mSelectMap.get(HOUR_MODE),
                        mSelectMap.get(MINUTE_MODE),mIsStartTime);
                dismiss();
            }
        });

        // Stores the tapped position for the active row, then advances and redraws.
        mSingleSelectAdapter.setOnItemClickListener((view, position, data) -> {
            switch (getDrawerMode()){
                case MONTH_MODE:
                    mSelectMap.put(MONTH_MODE,position);
                    break;
                case WEEK_MODE:
                    mSelectMap.put(WEEK_MODE,position);
                    break;
                case DAY_MODE:
                    mSelectMap.put(DAY_MODE,position);
                    break;
                case HOUR_MODE:
                    mSelectMap.put(HOUR_MODE,position);
                    break;
                case MINUTE_MODE:
                    mSelectMap.put(MINUTE_MODE,position);
                    break;
            }
            //Automatically switch to the next mode when you click
           if(mUserSelectedMode!=MINUTE_MODE){
               // Walks the keys in insertion order, and the key after the active one becomes
               // active. Example with no day row: keys are 1, 2, 4, 5, so a pick on WEEK_MODE (2)
               // moves to HOUR_MODE (4); the loop then reads 5, which does not equal 4, and stops.
               Iterator<Map.Entry<Integer, Integer>> it = mSelectMap.entrySet().iterator();
               while (it.hasNext()){
                   if(it.next().getKey()==mUserSelectedMode){
                       //This must be the current element, so we must take the next one
                       if(it.hasNext()){
                           mUserSelectedMode=it.next().getKey();
                       }
                   }
               }
           }
            updateDrawerMode();
        });
        // A header tap switches rows only when that row already has a non-negative index, so rows
        // still at -1 can be reached only through auto-advance.
        mSelMonthLayout.setOnClickListener(v -> {
            if((mSelectMap.get(MONTH_MODE)<0)){
                return;
            }
            mUserSelectedMode=MONTH_MODE;
            updateDrawerMode();
        });
        mSelDayLayout.setOnClickListener(v -> {
            // The day row may be missing from the map, so its presence is checked before reading
            // it.
            if(!mSelectMap.containsKey(DAY_MODE)||(mSelectMap.get(DAY_MODE)<0)){
                return;
            }
            mUserSelectedMode=DAY_MODE;
            updateDrawerMode();
        });
        mSelHourLayout.setOnClickListener(v -> {
            if(mSelectMap.get(HOUR_MODE)<0){
                return;
            }
            mUserSelectedMode=HOUR_MODE;
            updateDrawerMode();
        });
        mSelMinuteLayout.setOnClickListener(v -> {
            if(mSelectMap.get(MINUTE_MODE)<0){
                return;
            }
            mUserSelectedMode=MINUTE_MODE;
            updateDrawerMode();
        });
        mSelWeekLayout.setOnClickListener(v -> {
            if(mSelectMap.get(WEEK_MODE)<0){
                return;
            }
            mUserSelectedMode=WEEK_MODE;
            updateDrawerMode();
        });
    }

    private void initView() {
        mCancelTv  =mContentView.findViewById(R.id.cancel_tv);
        mDoneTv  =mContentView.findViewById(R.id.done_tv);
        mSelMonthLayout  =mContentView.findViewById(R.id.month_select_ll);
        mSelWeekLayout  =mContentView.findViewById(R.id.week_select_ll);
        mSelDayLayout  =mContentView.findViewById(R.id.day_select_ll);
        mSelHourLayout  =mContentView.findViewById(R.id.hour_select_ll);
        mSelMinuteLayout  =mContentView.findViewById(R.id.minute_select_ll);

        mSelMonthTv  =mContentView.findViewById(R.id.month_select_tv);
        mSelWeekTv  =mContentView.findViewById(R.id.week_select_tv);
        mSelDayTv  =mContentView.findViewById(R.id.day_select_tv);
        mSelHourTv  =mContentView.findViewById(R.id.hour_select_tv);
        mSelMinuteTv  =mContentView.findViewById(R.id.minute_select_tv);
        mTitleTv  =mContentView.findViewById(R.id.title_tv);

        mSelMonthLine  =mContentView.findViewById(R.id.month_drawer_line);
        mSelWeekLine  =mContentView.findViewById(R.id.week_drawer_line);
        mSelDayLine  =mContentView.findViewById(R.id.day_drawer_line);
        mSelHourLine  =mContentView.findViewById(R.id.hour_drawer_line);
        mSelMinuteLine  =mContentView.findViewById(R.id.minute_drawer_line);
        mList =mContentView.findViewById(R.id.list);
        mSingleSelectAdapter =new SingleSelectAdapter(getContext());
        mList.setLayoutManager(new LinearLayoutManager(getContext()));
        mList.setAdapter(mSingleSelectAdapter);
    }

    /**
     * Labels are plain decimal strings with no padding, so index and label match: hour position 7
     * shows 7.
     */
    private void initData() {
        mHourStrings.clear();
        for (int i = 0; i < 24; i++) {
           mHourStrings.add(""+i);
        }

        mMinuteStrings.clear();
        for (int i = 0; i < 60; i++) {
            mMinuteStrings.add(""+i);
        }




    }

    /**
     * Clears all header labels and refills them in map order, then marks the active row and loads
     * its options into the list.
     */
    private void updateDrawerMode() {
        mSelMonthTv.setText("");
        mSelWeekTv.setText("");
        mSelDayTv.setText("");
        mSelHourTv.setText("");
        mSelMinuteTv.setText("");
        List<String> list;
        Iterator<Map.Entry<Integer, Integer>> it = mSelectMap.entrySet().iterator();
        // The day header is shown only when the caller supplied a day.
        mSelDayLayout.setVisibility(mSelectMap.containsKey(DAY_MODE)?View.VISIBLE:View.GONE);
        while(it.hasNext()){
            Map.Entry<Integer, Integer> entry=it.next();
            int mode=entry.getKey();
            // Because of this break, rows after an unset row keep blank headers even if they hold
            // indices.
            if(entry.getValue()<0){
                //stop at the first row that has no valid selection yet
                break;
            }
            switch (mode){
                case MONTH_MODE:
                    // An index past the end of the label table leaves the header blank.
                    if(entry.getValue()!=null&&entry.getValue()<BCDSTData.mMonthStrings.length){
                        mSelMonthTv.setText(BCDSTData.mMonthStrings[entry.getValue()]);
                    }
                    break;
                case WEEK_MODE:
                    if(entry.getValue()!=null&&entry.getValue()<BCDSTData.mWeekStrings.length){
                        mSelWeekTv.setText(BCDSTData.mWeekStrings[entry.getValue()]);
                    }
                    break;
                case DAY_MODE:
                    if(entry.getValue()!=null&&entry.getValue()< BCDSTData.getWeekDayStrings().size()){
                        mSelDayTv.setText(BCDSTData.getWeekDayStrings().get(entry.getValue()));
                    }
                    break;
                case HOUR_MODE:
                    if(entry.getValue()!=null&&entry.getValue()< mHourStrings.size()){
                        mSelHourTv.setText(mHourStrings.get(entry.getValue()));
                    }
                    break;
                case MINUTE_MODE:
                    if(entry.getValue()!=null&&entry.getValue()< mMinuteStrings.size()){
                        mSelMinuteTv.setText(mMinuteStrings.get(entry.getValue()));
                    }
                    break;
                default:
                    break;
            }
        }
        int drawerMode=getDrawerMode();

        // Done is visible only when the minute row holds a non-negative index; other rows at -1
        // are still caught by the Done handler.
        boolean enableConfirm=mSelectMap.containsKey(MINUTE_MODE)&&mSelectMap.get(MINUTE_MODE)>=0;

                    mDoneTv.setVisibility(enableConfirm?View.VISIBLE:View.INVISIBLE);

        // Hide every underline first so only the active row's marker shows.
        mSelMonthLine.setVisibility(View.INVISIBLE);
        mSelWeekLine.setVisibility(View.INVISIBLE);
        mSelDayLine.setVisibility(View.INVISIBLE);
        mSelHourLine.setVisibility(View.INVISIBLE);
        mSelMinuteLine.setVisibility(View.INVISIBLE);
        switch (drawerMode){
            case MONTH_MODE:
                mSelMonthLine.setVisibility(View.VISIBLE);
                // Copies the month table into a list for the adapter, with the stored index as the
                // selection.
                list=new ArrayList<>();
                for (String monthString : BCDSTData.mMonthStrings) {
                    list.add(monthString );
                }
                mSingleSelectAdapter.setModel(list,mSelectMap.get(MONTH_MODE));
                break;
            case WEEK_MODE:
                mSelWeekLine.setVisibility(View.VISIBLE);
                list=new ArrayList<>();
                for (String week : BCDSTData.mWeekStrings) {
                    list.add(week );
                }
                mSingleSelectAdapter.setModel(list,mSelectMap.get(WEEK_MODE));
                break;
            case DAY_MODE:
                // With no day row, the list keeps its previous content and no marker is shown.
                if (mSelectMap.containsKey(DAY_MODE)) {
                    mSelDayLine.setVisibility(View.VISIBLE);
                    mSingleSelectAdapter.setModel(BCDSTData.getWeekDayStrings(), mSelectMap.get(DAY_MODE));
                }
                break;
            case HOUR_MODE:
                mSelHourLine.setVisibility(View.VISIBLE);
                mSingleSelectAdapter.setModel(mHourStrings,mSelectMap.get(HOUR_MODE));
                break;
            case MINUTE_MODE:
                mSelMinuteLine.setVisibility(View.VISIBLE);
                mSingleSelectAdapter.setModel(mMinuteStrings,mSelectMap.get(MINUTE_MODE));
                break;
            default:
                break;
        }
    }





    private @RowMode
    Integer getDrawerMode() {
     return mUserSelectedMode;
    }

    @Override
    public void dismiss() {
        // Reset so the next show starts on month with an empty map; the inflated content view is
        // kept for reuse.
        mUserSelectedMode =MONTH_MODE;
        mSelectMap.clear();
        super.dismiss();
    }




    private boolean mIsCreated;
    private Runnable mRunnableAfterCreated;

    /**
     * Calls show() first so the dialog is created, then applies the values now or defers them
     * through the runnable that onCreate posts.
     */
    public void show(Integer month,Integer week,Integer day,Integer hour,Integer minute,boolean isStartTime) {
        mIsStartTime=isStartTime;
        if (!isShowing()) {
            show();
        }
        if(!mIsCreated){
            mRunnableAfterCreated = () -> realShow(month, week, day, hour, minute,isStartTime);
        }else{
            realShow(month, week, day, hour, minute,isStartTime);
        }
    }

    /**
     * Replaces the map the dialog reads and writes; realShow clears and refills whichever map is
     * set at that time.
     */
    public void setSelectMap(Map<Integer, Integer> selectMap) {
        mSelectMap = selectMap;
    }

    public interface OnConfirmListener {
        void onConfirm(Integer month,Integer week, Integer day,Integer hour,Integer minute,boolean isStartTime);
    }


    public void setOnConfirmListener(OnConfirmListener onOkClickListener) {
        mOnConfirmListener = onOkClickListener;
    }

    /**
     * Insertion order here fixes row order: month, week, day only when given, hour, minute.
     * Passing -1 for a row marks it unset, which blanks its header and every later one until a
     * pick fills it.
     */
    private void realShow( Integer month,Integer week, Integer day,Integer hour,Integer minute,boolean isStartTime){
        mSelectMap.clear();
        mSelectMap.put(MONTH_MODE,month);
        mSelectMap.put(WEEK_MODE,week);
        if(day!=null){
            mSelectMap.put(DAY_MODE,day);
        }
        mSelectMap.put(HOUR_MODE,hour);
        mSelectMap.put(MINUTE_MODE,minute);
        updateDrawerMode();
        // The title switches between the start-time and end-time strings.
        mTitleTv.setText(isStartTime?R.string.playbackDownload_downloadArea_startTime:R.string.date_and_time_settings_dst_settings_page_end_time_tip);
    }

}
