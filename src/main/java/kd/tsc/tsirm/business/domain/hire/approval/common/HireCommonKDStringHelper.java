/*
 * Localized tip texts for hire approval checks, all loaded from one resource bundle. Most methods
 * return templates for the caller to format. getDuplicateBillMsg instead fills the bill number
 * into its {0} slot at load time.
 */
package kd.tsc.tsirm.business.domain.hire.approval.common;

import kd.bos.dataentity.resource.ResManager;

/**
 * 入职审批提示语
 */
public class HireCommonKDStringHelper {

    /**
     * Bundle name shared by every key below.
     */
    private static final String BUNDLE = "tsc-tsirm-business";

    /** 参数：姓名、操作 */
    public static String AppfileBlackListStr() {
        return ResManager.loadKDString("%s已被加入黑名单，不能%s。", "HireCommonKDStringHelper_0", BUNDLE);
    }

    public static String opNameNotExistStr() {
        return ResManager.loadKDString("操作不存在，请联系管理员。", "HireCommonKDStringHelper_1", BUNDLE);
    }

    public static String appFileStatusError() {
        return ResManager.loadKDString("入职申请单未关联应聘档案。", "HireCommonKDStringHelper_2", BUNDLE);
    }

    /** 参数：操作 */
    public static String AppfileStatusStrOfPro() {
        return ResManager.loadKDString("候选人不在招聘流程中，不能%s。", "HireCommonKDStringHelper_3", BUNDLE);
    }

    public static String getAppFileStatusMsg() {
        return ResManager.loadKDString("只能废弃候选人在招或待入职的入职申请单。", "HireCommonKDStringHelper_4", BUNDLE);
    }

    public static String getHireBillStatusMsg() {
        return ResManager.loadKDString("只能废弃已生效、审批不通过或待重新提交的入职申请单。", "HireCommonKDStringHelper_5", BUNDLE);
    }

    /** 参数：单据编号 */
    public static String getDuplicateBillMsg(String billNo) {
        // The bill number is passed as the argument for {0}, unlike the %s templates above, which
        // callers format themselves.
        return ResManager.loadKDString("候选人已有入职申请单{0}，不能重复申请。", "HireCommonKDStringHelper_6", BUNDLE, billNo);
    }

    public static String getDuplicateSubmitMsg() {
        return ResManager.loadKDString("同一候选人不能同时提交多张入职申请单。", "HireCommonKDStringHelper_7", BUNDLE);
    }
}
