/*
 * Holds an alarm-output schedule: an enable flag, a 168-slot week table (7 days × 24 hours) and a
 * bitmask of supported alarm-in types. Each slot is an int whose bits mark which alarm-in types
 * are active in that hour, at index day*24 + hour. Queries AND a type mask against slots, and the
 * copy methods move bits from one day to another. clone gives the copy its own table, so edits to
 * the copy do not reach the original.
 */
package com.android.bc.sdkdata.remoteConfig.AlarmOut;

import com.android.bc.devicemanager.ALARM_DEF;
import com.android.bc.sdkdata.BCCmpSerializableObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AlarmOutTaskInfo extends BCCmpSerializableObject implements  Cloneable{

    private Boolean mIsEnable = false;

    // 7 天 * 24 小时
    private int[] mTimeTable = new int[168];
    private int mXmlVer = 0;
    private int mSupportAlarmInTypes; // 支持的类型

    @Override
    public Object clone() {
        AlarmOutTaskInfo alarmOutTaskInfo = null;
        try {
            alarmOutTaskInfo = (AlarmOutTaskInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        // super.clone copies fields shallowly and would share the array, so the table is copied
        // slot by slot to give the clone its own.
        if (mTimeTable != null) {
            int[] timeTable = new int[mTimeTable.length];
            for (int i = 0; i < mTimeTable.length; i++) {
                timeTable[i] = mTimeTable[i];
            }
            alarmOutTaskInfo.setTimeTable(timeTable);
        }
        return alarmOutTaskInfo;
    }

    public boolean getIsEnable() {
        return mIsEnable;
    }

    /**
     * Passing null stores null, and the next getIsEnable call then throws a NullPointerException
     * when the value is unboxed.
     */
    public void setIsEnable(Boolean enable) {
        mIsEnable = enable;
    }

    /**
     * Returns the live array, so writes through it change this object's schedule directly.
     */
    public int[] getTimeTable() {
        return mTimeTable;
    }

    public int getXmlVer() {
        return mXmlVer;
    }

    public void setXmlVer(int xmlVer) {
        mXmlVer = xmlVer;
    }

    /**
     * Overwrites all 24 hours of day dstIdx with day srcIdx, for every type bit at once. For
     * example, copyTimeTable(0, 3) copies slots 0–23 into 72–95. Day indices outside 0–6 throw
     * ArrayIndexOutOfBoundsException.
     */
    public void copyTimeTable(int srcIdx,int dstIdx){
        for (int i = 0; i < 24; i++) {
            mTimeTable[dstIdx*24 + i] = mTimeTable[srcIdx*24 + i];
        }
    }

    /**
     * Stores the given array without copying it. The query and copy methods index up to slot 167,
     * so the array needs at least 168 entries.
     */
    public void setTimeTable(int[] timeTable) {
        mTimeTable = timeTable;
    }

    /**
     * 获取某一天的24小时该类型状态
     *
     * @param alarmInType alarm in type
     * @param weekday     weekday
     * @return 列表
     */
    public List<Integer> getDayTimetableByAlarmInType(int alarmInType, int weekday) {
        List<Integer> detailList = new ArrayList<>();
        // An out-of-range weekday yields an empty list instead of throwing.
        if (weekday < 0 || weekday >= 7) {
            return detailList;
        }
        for (int h = 0; h < 24; h++) {
            // Each entry is the slot masked by alarmInType, so "active" means nonzero rather than
            // 1. For example, slot 0b110 with type 0b010 yields 2.
            detailList.add(mTimeTable[weekday * 24 + h] & alarmInType);
        }
        return detailList;
    }


    /**
     * 获取一周所有小时的该类型状态
     *
     * @param alarmInType alarm in type
     * @return 列表
     */
    public List<Integer> getTimetableByAlarmInType(int alarmInType) {
        // Returns 168 masked entries, ordered day by day and then hour by hour.
        List<Integer> totalList = new ArrayList<>();
        for (int i = 0; i < 168; i++) {
            totalList.add(mTimeTable[i] & alarmInType);
        }
        return totalList;
    }

    /**
     * 获取支持类型
     */
    public int getSupportAlarmInTypes() {
        // The dog/cat bit is always added to the reported mask. getSupportAlarmInType tests only
        // the stored bits, so the two methods can give different answers for that type.
        return ALARM_DEF.BC_ALARM_IN_DOG_CAT | mSupportAlarmInTypes;
    }

    /**
     * 判断是否支持某种类型
     */
    public boolean getSupportAlarmInType(int alarmInType) {
        // Returns true if any bit of alarmInType is stored, so a combined mask passes when just
        // one of its types is supported.
        return (alarmInType & mSupportAlarmInTypes) != 0;
    }

    /**
     * 判断是否支持 AI
     */
    public boolean getSupportAIAlarmInType() {
        return (mSupportAlarmInTypes & ALARM_DEF.BC_ALARM_IN_AI) != 0;
    }

    /**
     * 设置 alarm in 类型
     */
    public void setAlarmInTypes(int alarmInTypes) {
        this.mSupportAlarmInTypes = alarmInTypes;
    }

    /**
     * 获取当前打开的 alarm in 类型集合
     */
    public int getEnableAlarmInTypes() {
        // Tests each of the 32 single bits against the whole week. For example, if bit 1 is set
        // only on day 1 at 8h and bit 4 is set nowhere, the result is 1.
        int enableAlarmInTypes = 0;
        for (int i = 0; i < 32; i++) {
            // At i = 31 this is the sign bit, so the mask is negative; the AND and OR steps still
            // treat it as a plain bit.
            int alarmInType = 1 << i;
            if (haveAlarmInTypeEnable(alarmInType)) {
                enableAlarmInTypes |= alarmInType;
            }
        }
        return enableAlarmInTypes;
    }

    /**
     * 是否有该类型的Enable
     */
    public boolean haveAlarmInTypeEnable(int alarmInType) {
        // Stops at the first slot that has any bit of alarmInType set.
        boolean flag = false;
        for (int i = 0; i < 168; i++) {
            if ((mTimeTable[i] & alarmInType) != 0) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    /**
     * 将指定类型在 index_start 天的时间表复制到 index_end 天
     */
    public void copyDayForAlarmInTypes(int alarmInTypes, int index_start, int index_end) {
        // Only the bits named in alarmInTypes are copied, and the target day's other bits stay as
        // they were. copyTimeTable, by contrast, overwrites every bit.
        for (int i = 0; i < 32; i++) {
            int alarmInType = 1 << i;
            if ((alarmInTypes & alarmInType) == 0) {
                continue;
            }
            for (int j = 0; j < 24; j++) {
                // For example, with start slot 0b011, end slot 0b100 and alarmInTypes 0b001, the
                // end slot becomes 0b101.
                if ((mTimeTable[index_start * 24 + j] & alarmInType) != 0) {
                    mTimeTable[index_end * 24 + j] |= alarmInType;
                } else {
                    mTimeTable[index_end * 24 + j] &= ~alarmInType;
                }
            }
        }
    }

    @Override
    public String toString() {
        // Prints all 168 slots, so the output is long.
        return "AlarmOutTaskInfo{" +
            "mIsEnable=" + mIsEnable +
            ", mTimeTable=" + Arrays.toString(mTimeTable) +
            ", mXmlVer=" + mXmlVer +
            ", mSupportAlarmInTypes=" + mSupportAlarmInTypes +
            '}';
    }
}
