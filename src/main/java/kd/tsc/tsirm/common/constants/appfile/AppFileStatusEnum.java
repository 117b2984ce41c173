/*
 * Pairs each application file status code from AppFileConstants with a Chinese description, and
 * maps a code back to its constant.
 */
package kd.tsc.tsirm.common.constants.appfile;

import kd.bos.dataentity.resource.ResManager;

/**
 * 应聘文件状态
 */
public enum AppFileStatusEnum {

    IN_PROCESS(AppFileConstants.APP_FILE_STATUS_IN, "在招"),
    TBEMP(AppFileConstants.APP_FILE_STATUS_TBEMP, "待入职"),
    EMPED(AppFileConstants.APP_FILE_STATUS_EMPED, "已入职"),
    ENDEMP(AppFileConstants.APP_FILE_STATUS_ENDEMP, "已拒绝入职"),
    OUT(AppFileConstants.APP_FILE_STATUS_OUT, "已淘汰"),
    INVALID(AppFileConstants.APP_FILE_STATUS_INVALID, "已失效"),
    EXPIRED(AppFileConstants.APP_FILE_STATUS_EXPIRED, "已过期");

    private final String status;

    private final String desc;

    AppFileStatusEnum(String status, String desc) {
        this.status = status;
        this.desc = desc;
    }

    public String getStatus() {
        return status;
    }

    public String getDesc() {
        // The resource key is built from the code, so OUT looks up AppFileStatusEnum_E with its
        // Chinese text as fallback.
        return ResManager.loadKDString(desc, "AppFileStatusEnum_" + status, "tsc-tsirm-common");
    }

    /**
     * Matches by a linear scan that calls equals on the constant's code, so a null or unknown code
     * returns null instead of throwing.
     */
    public static AppFileStatusEnum getEnum(String status) {
        for (AppFileStatusEnum one : values()) {
            if (one.status.equals(status)) {
                return one;
            }
        }
        return null;
    }
}
