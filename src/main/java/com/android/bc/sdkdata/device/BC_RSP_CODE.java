/*
 * Lists SDK response codes with their integer values and converts between them. getEnumByValue
 * maps a raw code back to a constant or null. handleRespondCode reduces any code to 0 for OK and
 * -1 otherwise, and the isFailedNoCallback overloads separate real failures from success and the
 * busy code -113. Values are not contiguous: the base errors run from 0 to 24, further groups
 * start at 1001, 2001 and 4001, and 12306 plus two negative codes follow.
 */
package com.android.bc.sdkdata.device;

import android.util.Log;

public enum BC_RSP_CODE {

    E_BC_RSP_OK(0),                             // 正确

    E_BC_RSP_NOT_INIT(1),                       // 还没初始化

    E_BC_RSP_HOST_ERR(2),                       // ip跟端口错误

    E_BC_RSP_USER_LIMIT(3),                     // 摄像机超过限制用户个数

    E_BC_RSP_USER_NOT_EXIST(4),                 // 用户不存在

    E_BC_RSP_TIMEOUT(5),                        // 超时

    E_BC_RSP_SEND_ERR(6),                       // 发送错误

    E_BC_RSP_SESSION_LIMIT(7),                  // 连接超过限制

    E_BC_RSP_MALLOC_FAILED(8),                  // 内存不足

    E_BC_RSP_CREATE_THREAD_FAILED(9),           // 创建线程错误

    E_BC_RSP_AUTH_FAILED(10),                   // 认证失败（密码错误）

    E_BC_RSP_INVALID_SESSIONID(11),             // 无效的sessionId

    E_BC_RSP_INVALID_HANDLE(12),                // 无效的句柄

    E_BC_RSP_INVALID_CHNID(13),                 // 无效的通道id

    E_BC_RSP_INVALID_USERID(14),                // 无效的用户id

    E_BC_RSP_MISS_PARA(15),                     // 缺少参数
    
    E_BC_RSP_FILE_CHECK_ERR(16),                // 文件校验出错

    E_BC_RSP_FILE_ACCESS_ERR(17),               // 文件访问错误
    
    E_BC_RSP_SYS_BUSY(18),                      // 系统忙

    E_BC_RSP_SDK_ERR(19),                       // SDK错误

    E_BC_RSP_PARA_IS_NULL(20),                  // 参数为空

    E_BC_RSP_CONNECT_FAILED(21),                // 连接失败

    E_BC_RSP_NETWORK_ERROR(22),                 // 网络错误

    E_BC_RSP_SERVER_REFUSED(23),                // 服务器拒绝

    E_BC_RSP_MEMORY_ERR(24),                    // 内存错误

    E_BC_RSP_OLD_VERSION(1001),                 // 当前版本太旧

    E_BC_RSP_WRITE_FAILED(1002),                // 写入出错

    E_BC_RSP_NOT_EXIST(1003),                   // 当前信息不存在

    E_BC_RSP_TEMPORARILY_UNAVAILABLE(1004),     // 当前信息暂不可用

    E_BC_RSP_FILE_NOFIND(1005),                 // 未找到文件

    E_BC_RSP_FILE_NOMOREFILE(1006),             // 没有更多文件

    E_BC_RSP_FILE_EXCEPTION(1007),              // 文件异常

    E_BC_RSP_CMD_NOT_SUPPORT(1008),             // 当前设备不支持

    E_BC_RSP_INVALID(1009),                     // 无效的

    E_BC_RSP_CMD_UPGRADE_SAME_VER(2001),        // 相同版本
    
    E_BC_RSP_CMD_UPGRADE_CHECK_FAILED(2002),    // 版本校验错误

    E_BC_RSP_CMD_UPGRADE_BUSY(2003),            // 设备正在升级中

    E_BC_RSP_CMD_UPGRADE_OOM(2004),             // 升级失败，设备内存不足

    E_BC_RSP_CMD_FTP_TEST_UNKNOWN_FAILED(4001),     // FTP测试失败，未知错误
    
    E_BC_RSP_CMD_FTP_TEST_LOGIN_FAILED(4002),       // FTP测试失败，登录失败
    
    E_BC_RSP_CMD_FTP_TEST_CREATE_FAILED(4003),      // FTP测试失败，创建失败
    
    E_BC_RSP_CMD_FTP_TEST_UPLOAD_FAILED(4004),      // FTP测试失败，上传失败

    /**
     * 云端已被其他用户绑定
     */
    BIND_BY_OTHER_USER_IN_CLOUD(12306),

    /**
     * Negative codes come after the positive ones. Lookup goes by value rather than position, so
     * declaration order does not affect the result.
     */
    E_BC_SDK_BUSY(-113),                                // 繁忙

    E_REPEAT(-112),

    ;

    private static final String TAG = "BC_RSP_CODE";

    private int mValue;

    BC_RSP_CODE(int value) {
        this.mValue = value;
    }

    /**
     * Linear scan over all constants. A code that is not listed, such as 25 or 3000, returns null,
     * so callers must check for null before using the result.
     */
    public static BC_RSP_CODE getEnumByValue(int value) {
        for (BC_RSP_CODE code : BC_RSP_CODE.values()) {
            if (code == null) {
                Log.e(TAG, "(getEnumByValue) --- cmd is null");
                continue;
            }
            if (value == code.getValue()) {
                return code;
            }
        }
        return null;
    }

    /**
     * Only success or failure survives. For example, 1008 (command not supported) is logged and
     * returned as -1, and the specific code is lost.
     */
    public static int handleRespondCode(int respondCode) {
        if (respondCode != E_BC_RSP_OK.getValue()) {
            Log.e(TAG, "(handleRespondCode) --- respondCode " + respondCode );
            return -1;
        } else {
            return 0;
        }
    }

    public int getValue() {
        return mValue;
    }

    /**
     * Constants are shared, so changing the value of OK or busy also changes what
     * handleRespondCode and both isFailedNoCallback overloads compare against.
     */
    public void setValue(int mValue) {
        this.mValue = mValue;
    }

    /**
     * 判断错误码是否为失败且既不是成功也不是繁忙
     * @param errorCode 错误码
     * @return true 既不是 E_BC_RSP_OK 也不是 E_BC_SDK_BUSY
     */
    public static boolean isFailedNoCallback(int errorCode) {
        // Worked cases: -113 gives false, 0 gives false, and 5 (timeout) gives true.
        return errorCode != E_BC_SDK_BUSY.getValue() && errorCode != E_BC_RSP_OK.getValue();
    }

    public static boolean isFailedNoCallback(BC_RSP_CODE rspCode) {
        // Compares by identity, so a null rspCode counts as a failure and returns true.
        return rspCode != E_BC_SDK_BUSY && rspCode != E_BC_RSP_OK;
    }
}
