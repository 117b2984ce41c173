/*
 * Each constant's code equals its own name, B or C.
 */
package kd.tsc.tsirm.common.enums.operationmanage;

/**
 * 运营操作
 */
public enum OperatevalEnum {

    /** 开通 */
    B("B"),
    /** 取消开通 */
    C("C");

    public final String code;

    OperatevalEnum(String code) {
        this.code = code;
    }
}
