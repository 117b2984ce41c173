/*
 * Each constant's code equals its own name, A to D, and is read through the public final field
 * code.
 */
package kd.tsc.tsirm.common.enums.operationmanage;

/**
 * 开通状态
 */
public enum ActivationStatus {

    /** 待开通 */
    A("A"),
    /** 开通成功 */
    B("B"),
    /** 开通失败 */
    C("C"),
    /** 已取消开通 */
    D("D");

    public final String code;

    ActivationStatus(String code) {
        this.code = code;
    }
}
