/*
 * Integer result codes: 0 for success, -1 to -7 for authentication, access, support, capacity,
 * structure and reset failures, -100 to -104 for timeout, missing object, memory, initialisation
 * and network pause, and 7 and 8 for online and offline state. SUCCESS and DEVICE_NOT_INIT both
 * equal 0, so a zero code cannot tell them apart on its own.
 */
package com.sydadex.smartapp.utils;

public class ResultCode {

    /**
     * 请求数据正常结束
     */
    public static final int SUCCESS = 0;

    /**
     * 该设备未经过初始化
     */
    public static final int DEVICE_NOT_INIT = 0;

    /**
     * 认证失败
     */
    public static final int AUTH_FAIL = -1;

    /**
     * 该客户端没有认证过
     */
    public static final int NOT_AUTH = -2;

    /**
     * 数据源无访问权限
     */
    public static final int NOT_ACCESS = -3;

    /**
     * 不支持的操作
     */
    public static final int NOT_SUPPORT = -4;

    /**
     * 设备已满，不能添加更多
     */
    public static final int DEVICE_FULL = -5;

    /**
     * 数据结构错误
     */
    public static final int STRUCT_FAIL = -6;

    /**
     * 设备出现异常，已重置
     */
    public static final int DEVICE_RESET = -7;

    /**
     * 数据源连接超时
     */
    public static final int TIME_OUT = -100;

    /**
     * 数据对象不存在
     */
    public static final int NOT_EXIST = -101;

    /**
     * 内存不足
     */
    public static final int NO_MEMORY = -102;

    /**
     * 未初始化
     */
    public static final int NOT_INIT = -103;

    /**
     * 网络暂停工作
     */
    public static final int NETWORK_PAUSE = -104;

    /**
     * 设备在线
     */
    public static final int DEVICE_ON_LINE = 7;

    /**
     * 设备离线
     */
    public static final int DEVICE_OFF_LINE = 8;
}
