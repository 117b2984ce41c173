/*
 * Names the three flow lock marks of an application file, each carrying the plain string returned
 * by getStatus.
 */
package kd.tsc.tsirm.common.constants.appfile;

/**
 * 应聘文件流程锁定标识：灰色为被其他应聘文件锁定，绿色为本应聘文件锁定
 */
public enum AppFileFlowLockStatusEnum {

    GRAY_LOCK("gray"),
    GREEN_LOCK("green"),
    UNLOCK("unlock");

    private final String status;

    AppFileFlowLockStatusEnum(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }
}
