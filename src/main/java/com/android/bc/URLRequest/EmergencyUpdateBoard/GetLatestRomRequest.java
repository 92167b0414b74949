/*
 * Builds a GET query for the latest firmware builds of one device. The query is formed from the
 * device uid, its current build, and a request type that sets the method and scene parameters. The
 * constructor maps the type once. request stores the caller's delegate and calls sendRequestAsync,
 * while getUrl, getParamsMap and getDelegate supply the rest of the request from this object. Bean
 * and its nested FilesBean are plain getter and setter holders for board, version, changelog, the
 * needupdate int, and a list of files with type, url, name, crc, size and ver.
 */
package com.android.bc.URLRequest.EmergencyUpdateBoard;

import com.android.bc.URLRequest.base.GetRequest;
import com.android.bc.util.Utility;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GetLatestRomRequest extends GetRequest {
    private static final String URL = URL_ACCOUNT_API + "/devices/roms/latests";
    private static final String UID = "uid";
    private static final String VERSION = "build";

    /**
     * These are the request types accepted by the constructor. Each one picks a method, and the
     * last three also pick a scene, in setMethodAndScene.
     */
    public static final int TYPE_URGENT = 0;
    public static final int TYPE_REMOTE_USER = 1;
    public static final int TYPE_CLOUD = 2;
    public static final int TYPE_SMART_HOME = 3;
    public static final int TYPE_BASE = 4;

    private Delegate mDelegate;

    /**
     * Both fields start empty. Types without a scene (urgent, remote user) and unknown types
     * therefore still send empty strings rather than null.
     */
    private String scene = "";
    private String method = "";
    private final String uid;
    /**
     * This field is not final because setFwVer can replace it after construction.
     */
    private String version;

    public GetLatestRomRequest(String uid, String version, int type) {
        setMethodAndScene(type);

        // The uid is upper-cased once here, so getParamsMap always sends it in upper case. A null
        // uid throws NullPointerException at this call.
        this.uid = uid.toUpperCase();
        this.version = version;

    }

    /**
     * Maps the type to method and scene. For example, TYPE_CLOUD gives method "app" with scene
     * "cloud", and TYPE_URGENT gives method "assist" with scene left empty. Any other value
     * matches no case, so both stay empty.
     */
    private void setMethodAndScene(int type) {
        switch (type) {
            case TYPE_URGENT:
                method = "assist";
                break;
            case TYPE_REMOTE_USER:
                method = "manual";
                break;
            case TYPE_CLOUD:
                scene = "cloud";
                method = "app";
                break;
            case TYPE_SMART_HOME:
                scene = "smart_home";
                method = "app";
                break;
            case TYPE_BASE:
                scene = "base_support";
                method = "app";
                break;
        }
    }

    public void request(Delegate delegate) {
        // A null delegate makes this call do nothing: no request is sent, and any delegate stored
        // earlier stays in place.
        if (delegate == null) return;
        mDelegate = delegate;
        sendRequestAsync();
    }

    /**
     * Unlike the token-bearing requests in this package, this one returns null instead of
     * getHeaderWithToken().
     */
    @Override
    public Map<String, String> getHeadersMap() {
        return null;
    }

    @Override
    protected Delegate getDelegate() {
        return mDelegate;
    }



    @Override
    public HashMap<String, String> getParamsMap() {
        // The map is built fresh on each call, so a build set through setFwVer shows up in the
        // next query. mode is fixed to "full", and language is read from
        // Utility.getCurrentLanguage at call time.
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put(UID, uid);
        paramsMap.put(VERSION, version);
        paramsMap.put("method", method);
        paramsMap.put("scene", scene);
        paramsMap.put("mode", "full");
        paramsMap.put("language", Utility.getCurrentLanguage());
        return paramsMap;
    }

    @Override
    public String getUrl() {
        return URL;
    }

    /**
     * Replaces the value sent as the build parameter. The uid and the type-derived method and
     * scene stay as set at construction.
     */
    public void setFwVer(String version) {
        this.version = version;
    }

    public static class Bean {
        private String board;
        private String version;
        private String changelog;
        private int needupdate;
        private List<FilesBean> files;

        public int getNeedupdate() {
            return needupdate;
        }

        public void setNeedupdate(int needupdate) {
            this.needupdate = needupdate;
        }

        public String getBoard() {
            return board;
        }

        public void setBoard(String board) {
            this.board = board;
        }

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        public String getChangelog() {
            return changelog;
        }

        public void setChangelog(String changelog) {
            this.changelog = changelog;
        }

        public List<FilesBean> getFiles() {
            return files;
        }

        public void setFiles(List<FilesBean> files) {
            this.files = files;
        }

        /**
         * Describes one entry of Bean's files list. size and crc are held as Strings, not numbers.
         */
        public static class FilesBean {
            private String type;
            private String url;
            private String name;
            private String crc;
            private String size;
            private String ver;

            public String getType() {
                return type;
            }

            public void setType(String type) {
                this.type = type;
            }

            public String getUrl() {
                return url;
            }

            public void setUrl(String url) {
                this.url = url;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getCrc() {
                return crc;
            }

            public void setCrc(String crc) {
                this.crc = crc;
            }

            public String getSize() {
                return size;
            }

            public void setSize(String size) {
                this.size = size;
            }

            public String getVer() {
                return ver;
            }

            public void setVer(String ver) {
                this.ver = ver;
            }
        }
    }
}
