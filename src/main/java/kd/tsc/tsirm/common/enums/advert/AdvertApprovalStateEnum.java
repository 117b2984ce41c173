/*
 * Maps the one-letter state codes A to G of an advert application bill to localized descriptions.
 */
package kd.tsc.tsirm.common.enums.advert;

import kd.bos.dataentity.resource.ResManager;

/**
 * 广告申请单状态
 */
public enum AdvertApprovalStateEnum {

    TEMP("A", "暂存"),
    SUBMITTED("B", "已提交"),
    PASSED("C", "审批通过"),
    IN_APPROVAL("D", "审批中"),
    NOT_PASSED("E", "审批不通过"),
    DISCARDED("F", "已废弃"),
    WAIT_RESUBMIT("G", "待重新提交");

    private final String code;

    private final String desc;

    AdvertApprovalStateEnum(String code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    /**
     * A match returns the text keyed by its code, so "C" looks up AdvertApprovalStateEnum_C; a
     * null or unknown code falls through to an empty string.
     */
    public static String getDesc(String code) {
        for (AdvertApprovalStateEnum state : values()) {
            if (state.code.equals(code)) {
                return ResManager.loadKDString(state.desc, "AdvertApprovalStateEnum_" + state.code, "tsc-tsirm-common");
            }
        }
        return "";
    }
}
