/*
 * Constant holder for device lock states, module connection modes, string request and response
 * codes for a local server, a device type string, and short command codes for RM1 and SP1 devices
 * and version queries. RM1_INTO_STUDY and SP1_SWITCH_CONTROL both equal 0x66, so a command value
 * is only distinct within one device type.
 */
package com.sydadex.smartapp.utils;

public class OrderUnit {

    /**
     * 设备关闭锁定
     */
    public static final int DEVICE_LOCK_OFF = 0;
    /**
     * 设备开启锁定
     */
    public static final int DEVICE_LOCK_ON  = 1;

    /**
     * 面板开关运行状态
     */
    /**
     * TCP方式
     */
    public final static int MODULE_LOCAL = 1;
    /**
     * 服务器主动查询
     */
    public final static int MODULE_REMOTE = 2;

    /**
     * 不在线，APP查询最后一次状态
     */
    public final static int MODULE_OFFLINE = 3;

    public final static short OLD_EDIT_NAME = 0x08;

    /**
     * 获取局域网服务器
     */
    public final static String GET_HTTP_SERVER     = "1200";
    /**
     * These codes are Strings rather than numbers, so they must be compared with equals, not ==.
     */
    public final static String GET_HTTP_SERVER_RES = "1300";

    public static final String DEVICE_TYPE_REMOTE = "01000000";

    //发送码
    public final static short RM1_SEND_CODE = 0x65;
    //进入学习模式
    public final static short RM1_INTO_STUDY = 0x66;
    //查询学习码
    public final static short RM1_QUERY_STUDY_CODE = 0x67;

    //修改定时器
    public final static short SP1_EDIT_TIMER = 0x68;
    /**
     * 开关控制
     **/
    public final static short SP1_SWITCH_CONTROL = 0x66;

    /**
     * 拼接版本号
     */
    public final static short GET_V1_VERSION = 0x74;

    /**
     * 强制升级
     */
    public final static short GET_V1_FOCE_UPDATE = 0x76;
}
