package com.bc.greendao;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Unique;

/**
 * A saved snapshot or recording: its path and the model of the device it came from, which the
 * share page sends along with the file.
 */
@Entity
public class DBFileInfo {
    @Id
    private Long id;
    // One record per file; saving the same path again replaces it.
    @Unique
    private String filePath;
    private String deviceType;

    @Generated
    public DBFileInfo(Long id, String filePath, String deviceType) {
        this.id = id;
        this.filePath = filePath;
        this.deviceType = deviceType;
    }

    @Generated
    public DBFileInfo() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getFilePath() {
        return this.filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getDeviceType() {
        return this.deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }
}
