package com.android.bc.sysconfig.settings;

import java.util.List;

/**
 * The push server's answer about this phone's listener: a status, the devices it pushes for (with
 * their secrets) and the default notification sound. Filled by Gson.
 */
public class PushBean {
    private StatusBean status;
    private DataBean data;

    /**
     * Status code 0 is success.
     */
    public boolean getIsSuccess() {
        return status != null && status.getCode() == 0;
    }

    public StatusBean getStatus() {
        return status;
    }

    public DataBean getData() {
        return data;
    }

    public static class StatusBean {
        private int code;
        private String msg;

        public int getCode() {
            return code;
        }

        public String getMsg() {
            return msg;
        }
    }

    public static class DataBean {
        private String defaultSound;
        private List<Data> devices;

        public String getDefaultSound() {
            return defaultSound;
        }

        public List<Data> getDevices() {
            return devices;
        }

        /**
         * One device the server pushes for.
         */
        public static class Data {
            public String uid;
            public String secret;
        }
    }
}
