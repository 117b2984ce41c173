package kd.tsc.tsirm.business.domain.stdrsm.enums;

/**
 * 标准简历业务模型
 */
public enum ModelType {

    /** 简历维护 */
    MAIN_RSM_DEFAULT_SERVICE,
    /** 黑名单 */
    MAIN_RSM_BLACK_LIST,
    /** 删除与回收 */
    MAIN_RSM_DELETE
}
