package kd.tsc.tsirm.common.constants.talentpool;

/**
 * 人才库常量
 */
public class TSTPMTalentPoolConstants {

    /** 离职员工人才库 */
    public static final Long DIMI_TP_ALLOCATED = 1040L;
}
