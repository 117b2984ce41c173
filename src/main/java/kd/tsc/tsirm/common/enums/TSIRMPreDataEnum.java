/*
 * Gives typed names to fixed preset data ids; KEY_1010 and LABRELSTATUSPRD share id 1010, so getId
 * alone cannot tell them apart.
 */
package kd.tsc.tsirm.common.enums;

/**
 * 预置数据
 */
public enum TSIRMPreDataEnum {

    /** 面试方式：现场面试 */
    KEY_1010(1010L),
    /** 面试方式：视频面试 */
    KEY_1040(1040L),
    /** 用工关系状态阶段：用工进行中 */
    LABRELSTATUSPRD(1010L);

    private final Long id;

    TSIRMPreDataEnum(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }
}
