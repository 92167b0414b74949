package com.android.bc.realplay;

/**
 * PTZ commands sent by PTZController. STOP ends any running move, zoom or focus.
 */
public enum PTZ_ACTION {
    NONE,
    STOP,
    DIR_UP,
    DIR_DOWN,
    DIR_LEFT,
    DIR_RIGHT,
    DIR_UP_LEFT,
    DIR_UP_RIGHT,
    DIR_DOWN_LEFT,
    DIR_DOWN_RIGHT,
    ZOOM_IN,
    ZOOM_OUT,
    FOCUS_ADD,
    FOCUS_REDUCE,
    IRIS_ADD,
    IRIS_REDUCE,
    AUTO_OPEN,
    AUTO_CLOSE
}
