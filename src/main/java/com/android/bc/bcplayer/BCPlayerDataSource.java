/*
 * Abstract per-index supplier of what a multi-cell player displays. Subclasses must provide the
 * cell count, each cell's status, state string, snapshot path and YUV frame, and whether state
 * strings are shown. The optional indicators default to off, the exception page to NONE and not
 * needed, and the record time to -1.
 */
package com.android.bc.bcplayer;

import com.android.bc.bcsurface.BCGLPlayerExceptionPage;
import com.android.bc.bcsurface.YUVFrameData;

public abstract class BCPlayerDataSource {

    abstract public int getCellsCount();
    abstract public String getCellStateStringAtIndex(int index);
    abstract public String getSnapPathAtIndex(int index);
    abstract public YUVFrameData getYUVDataAtIndex(int index);
    abstract public PLAYER_DEF.CELL_STATUS getCellStateAtIndex(int index);
    abstract public boolean getIsShowStateString();

    /**
     * Subclasses override this, together with getPageException, to make the player show an
     * exception page.
     */
    public boolean needExceptionPage() {
        return false;
    }

    public BCGLPlayerExceptionPage.EXCEPTION getPageException(int index) {
        return BCGLPlayerExceptionPage.EXCEPTION.NONE;
    }

    public boolean getIsShowAlarmAtIndex(int index) {
        return false;
    }
    public boolean getIsShowSelectionBolder() {
        return false;
    }
    public boolean getIsShowRecordAtIndex(int index) {
        return false;
    }
    public boolean getIsShowTalkAtIndex(int index) {
        return false;
    }
    public long getRecordMillisAtIndex(int index) {
        // -1 is the default when a subclass has no record time to report.
        return -1;
    }
    //Low battery
    public boolean getIsShowLowBatteryAtIndex(int index){return false;}
    public boolean getIsSupportAI(int index){return false;}
    public boolean getIsHavePeopleAlarm(int index){return false;}
    public boolean getIsHaveVehicleAlarm(int index){return false;}
    public boolean getIsHaveDogCatAlarm(int index){return false;}

}
