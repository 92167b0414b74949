/*
 * Bit flags for the AI detection types, combinable with bitwise OR.
 */
package com.android.bc.devicemanager;

public class AI_DEF {

    public static int BC_AI_TYPE_PEOPLE = 0x01;
    public static int BC_AI_TYPE_VEHICLE = 0x02;
    public static int BC_AI_TYPE_FACE = 0x04;
    public static int BC_AI_TYPE_DOG_CAT = 0x08; //接近动物
}
