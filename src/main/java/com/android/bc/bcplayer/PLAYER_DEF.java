/*
 * Player constants: screen layouts with their grid row count and cell count, and the cell statuses
 * that BCPlayerCell maps onto its visible layers.
 */
package com.android.bc.bcplayer;

public class PLAYER_DEF {
    public enum SCREEN_MODE {
        /**
         * Constructor arguments are value, row and count. For example, NINE has value 2, a 3-row
         * grid and 9 cells, and TWO has 2 rows holding 2 cells.
         */
        ONE(0, 1, 1),
        FOUR(1, 2, 4),
        NINE(2, 3, 9),
        SIXTEEN(3, 4, 16),
        TWO(4, 2, 2);

        public static final SCREEN_MODE DEFAULT = SCREEN_MODE.ONE;

        public int row;
        public int count;
        public int value;

        SCREEN_MODE(int value, int row, int count) {
            this.value = value;
            this.row = row;
            this.count = count;
        }

        /**
         * Linear search over all modes by value. An unknown value falls back to DEFAULT, so 7
         * returns ONE.
         */
        public static SCREEN_MODE getEnumByValue(int value) {
            SCREEN_MODE result = SCREEN_MODE.DEFAULT;
            for (SCREEN_MODE mode : SCREEN_MODE.values()) {
                if (value == mode.value) {
                    result = mode;
                    break;
                }
            }
            return result;
        }
    }

    public enum CELL_STATUS {
        NONE,   // 显示画面
        OPENING,    // 显示菊花
        OPEN_SUCCEED,   // 显示画面
        OPEN_FAILED,    // 显示重试按钮
        CLOSED, // 显示播放按钮
        VIDEO_LOST, // 显示 VIDEOLOST
        CAMERA_UNBIND,  // 显示 VIDEOLOST
        PASSWORD_ERROR, // 显示 PASSWORD DISPLAYING
        UNINITIALIZED,  // 显示 UNINITIALIZED DISPLAYING
        LOGIN_FAILED, // 显示重试按钮
        SYNC_COMPLETE, // 显示 CHECK
        NO_FILE // hide state string
    }
}
