package com.android.bc.devicemanager;

/**
 * One file found by a time-lapse search; TimeLapseSearchInfo keeps the list of them. The search
 * results that the screens show arrive as FileInfo of the task (TimeLapseTaskData), so nothing
 * reads a field of this class yet.
 */
public class TimeLapseFileInfo {
}
