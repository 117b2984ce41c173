/*
 * Supplies the localized tip texts for application-file operations, each loaded from one resource
 * bundle by a fixed key with a Chinese default. Methods without arguments return templates with %s
 * slots, which the caller fills in the order noted on each method. The two methods that take an
 * argument pass it for a {0} slot at load time instead.
 */
package kd.tsc.tsirm.business.domain.appfile;

import kd.bos.dataentity.resource.ResManager;

/**
 * 应聘文件提示语
 */
public class AppFileResManagerHelper {

    /**
     * Bundle name shared by every key in this class; every lookup below depends on it.
     */
    private static final String BUNDLE = "tsc-tsirm-business";

    public static String getRecRoleName() {
        return ResManager.loadKDString("招聘专员", "AppFileResManagerHelper_0", BUNDLE);
    }

    /** 参数：姓名、状态 */
    public static String getAppFileStatusErrorTip() {
        // Returned unformatted; callers apply String.format with the name first and then the
        // status description.
        return ResManager.loadKDString("%s当前状态为“%s”，只能归档待入职的候选人。", "AppFileResManagerHelper_1", BUNDLE);
    }

    /** 参数：姓名、操作 */
    public static String getBlacklistTip() {
        return ResManager.loadKDString("%s已在黑名单中，不能%s。", "AppFileResManagerHelper_2", BUNDLE);
    }

    /** 参数：同一候选人的应聘文件 */
    public static String getErrorTipBySameCandidate() {
        return ResManager.loadKDString("%s为同一候选人，不能同时操作。", "AppFileResManagerHelper_3", BUNDLE);
    }

    /** 参数：姓名、状态、操作 */
    public static String getFileStatusErrorTip() {
        return ResManager.loadKDString("%s当前状态为“%s”，不能%s。", "AppFileResManagerHelper_4", BUNDLE);
    }

    public static String getLockedWarn(String operationName) {
        // The operation name is passed to loadKDString as the argument for the {0} slot, rather
        // than being formatted by the caller.
        return ResManager.loadKDString("候选人已被其他职位锁定，不能{0}。", "AppFileResManagerHelper_5", BUNDLE, operationName);
    }

    /** 参数：姓名 */
    public static String getNoPhoneAndEmailTip() {
        return ResManager.loadKDString("%s的手机或邮箱为空，不能进入发放offer环节。", "AppFileResManagerHelper_6", BUNDLE);
    }

    public static String getUnLockOneWarn() {
        return ResManager.loadKDString("候选人未锁定，无需解锁。", "AppFileResManagerHelper_7", BUNDLE);
    }

    public static String getUnLockWarn(String name) {
        return ResManager.loadKDString("候选人“{0}”未锁定，无需解锁。", "AppFileResManagerHelper_8", BUNDLE, name);
    }
}
