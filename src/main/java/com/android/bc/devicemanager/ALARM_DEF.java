/*
 * Bit masks for alarm input types, one bit per type, so a set of types fits in a single int and is
 * tested with bitwise AND. BC_ALARM_IN_ALL sets every bit except the sign bit, and
 * BC_ALARM_IN_UNKNOWN is that sign bit alone, so it reads as a negative int. BC_ALARM_IN_AI groups
 * the AI detection bits.
 */
package com.android.bc.devicemanager;

public class ALARM_DEF {

    public static int BC_ALARM_IN_ALL = 0x7fffffff;// /to get all alarm

    public static int BC_ALARM_IN_UNKNOWN = 0x80000000;//0x80000000
    public static int BC_ALARM_IN_MD = 0x00000001;
    public static int BC_ALARM_IN_VL = 0x00000002;
    public static int BC_ALARM_IN_IO = 0x00000004;
    public static int BC_ALARM_IN_BLIND = 0x00000008;
    public static int BC_ALARM_IN_HDEXP = 0x00000010;
    public static int BC_ALARM_IN_HDFULL = 0x00000020;
    public static int BC_ALARM_IN_IPCONFLICT = 0x00000040;//0x40
    public static int BC_ALARM_IN_NETCONNECT = 0x00000080;
    public static int BC_ALARM_IN_RF = 0x00000100;
    public static int BC_ALARM_IN_FD = 0x00000200;
    public static int BC_ALARM_IN_VS = 0x00000400;
    public static int BC_ALARM_IN_ID = 0x00000800;
    public static int BC_ALARM_IN_RFLPWR = 0x00001000;//0x1000
    public static int BC_ALARM_IN_RFTAMPER = 0x00002000;
    public static int BC_ALARM_IN_DONGLELOST = 0x00004000;
    public static int BC_ALARM_IN_PIR = 0x00008000;// /PIR

    public static int BC_ALARM_IN_TIMING = 0x00010000;// /timing
    public static int BC_ALARM_IN_PEOPLE = 0x00020000;// /people
    public static int BC_ALARM_IN_FACE = 0x00040000;// /face
    public static int BC_ALARM_IN_VEHICLE = 0x00080000;// /vehicle
    public static int BC_ALARM_IN_DOG_CAT = 0x00100000;// /dog and cat
    public static int BC_ALARM_IN_AI_OTHER = 0x00200000;// /other

    /**
     * Evaluated once at class initialization: 0x20000 | 0x40000 | 0x80000 | 0x100000 = 0x1E0000.
     * BC_ALARM_IN_AI_OTHER is not included. Later reassignment of these non-final fields does not
     * update this value.
     */
    public static int BC_ALARM_IN_AI = BC_ALARM_IN_PEOPLE | BC_ALARM_IN_FACE | BC_ALARM_IN_VEHICLE | BC_ALARM_IN_DOG_CAT;
}
