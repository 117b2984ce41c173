/*
 * Defines the application file entity number and the one-letter status codes A to G;
 * AppFileStatusEnum pairs each of these codes with a localized description.
 */
package kd.tsc.tsirm.common.constants.appfile;

/**
 * 应聘文件常量
 */
public class AppFileConstants {

    public static final String APP_FILE_ENTITY = "tsirm_appfilemdl";

    /** 在招 */
    public static final String APP_FILE_STATUS_IN = "A";

    /** 待入职 */
    public static final String APP_FILE_STATUS_TBEMP = "B";

    /** 已入职 */
    public static final String APP_FILE_STATUS_EMPED = "C";

    /** 已拒绝入职 */
    public static final String APP_FILE_STATUS_ENDEMP = "D";

    /** 已淘汰 */
    public static final String APP_FILE_STATUS_OUT = "E";

    /** 已失效 */
    public static final String APP_FILE_STATUS_INVALID = "F";

    /** 已过期 */
    public static final String APP_FILE_STATUS_EXPIRED = "G";
}
