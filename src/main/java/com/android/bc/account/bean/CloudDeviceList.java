package com.android.bc.account.bean;

import java.util.List;

/**
 * The account's device list as the account API returns it ({"devices":[...]}); also the form in
 * which it is kept in the shared file.
 */
public class CloudDeviceList {
    public List<UserDeviceListItemInfo> devices;
}
