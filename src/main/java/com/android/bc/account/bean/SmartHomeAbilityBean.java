/*
 * Carries a versioned list of smart-home entries, each a name plus an integer UI value, and
 * converts it to and from JSON with Gson. getUiValues parses a device's stored feature JSON and
 * copies the values of the googleHome and amazonAlexa entries into fixed slots 0 and 1. It returns
 * null when parsing fails or an index goes out of range.
 */
package com.android.bc.account.bean;

import android.util.Log;

import com.android.bc.devicemanager.Device;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class SmartHomeAbilityBean {
    public int iVersion;
    public int iSize;
    public SmartHomeItem smartHomeItems[];

    /**
     * Fills every slot with a default item (empty name, value 0) so the array has no null entries;
     * iSize is not set here and stays 0 until assigned.
     */
    public SmartHomeAbilityBean(int size) {

        smartHomeItems = new SmartHomeItem[size];

        for (int i = 0; i < size; i++) {

            smartHomeItems[i] = new SmartHomeItem();
        }

    }

    public String beanToJson() {
        String jsonString = null;
        try {

            Type type = new TypeToken<SmartHomeAbilityBean>() {
            }.getType();
            // Any serialization failure is printed and turned into a null result instead of being
            // thrown.
            jsonString = new GsonBuilder().create().toJson(this, type);

            Log.d(this.getClass().toString(), "beanToJson: " + jsonString);

        } catch (Exception e) {
            e.printStackTrace();
            jsonString = null;
        }
        return jsonString;
    }

    public static SmartHomeAbilityBean jsonToBean(String jsonString) {

        SmartHomeAbilityBean smartHomeAbilityBean = null;
        try {

            // Malformed JSON yields null after printing the error; Gson also returns null for a
            // null input string.
            smartHomeAbilityBean = new Gson().fromJson(jsonString, SmartHomeAbilityBean.class);
        } catch (Exception e) {
            e.printStackTrace();

        }
        return smartHomeAbilityBean;
    }

    public static int[] getUiValues(Device device){

        int[] uiValues = null;
        try {

            SmartHomeAbilityBean smartHomeAbilityBean = SmartHomeAbilityBean.jsonToBean(device.getSmartHomeFeatures());
            if(smartHomeAbilityBean == null){
                return null;
            }
            // Slots 0 and 1 are fixed for googleHome and amazonAlexa while the length comes from
            // iSize; e.g. iSize 2 with items amazonAlexa=1 and googleHome=3 gives [3, 1]. A
            // matching amazonAlexa entry with iSize below 2, or an iSize larger than the items
            // array, throws, and the catch returns null.
            uiValues = new int[smartHomeAbilityBean.iSize];
            for (int i = 0; i < smartHomeAbilityBean.iSize; i++) {
                if ("googleHome".equals(smartHomeAbilityBean.smartHomeItems[i].cName)){
                    uiValues[0] = smartHomeAbilityBean.smartHomeItems[i].uiValue;
                }

                if ("amazonAlexa".equals(smartHomeAbilityBean.smartHomeItems[i].cName)){
                    uiValues[1] = smartHomeAbilityBean.smartHomeItems[i].uiValue;
                }
            }

            return uiValues;

        } catch (Exception e) {
            e.printStackTrace();
            return null;

        }
    }

    public class SmartHomeItem {
        public String cName = "";
        public int uiValue = 0;

    }
}
