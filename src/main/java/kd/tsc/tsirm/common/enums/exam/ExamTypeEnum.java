/*
 * Holds the exam type code, of which only one is defined here, returned by getCode.
 */
package kd.tsc.tsirm.common.enums.exam;

/**
 * 考试类型
 */
public enum ExamTypeEnum {

    DIC_EXAMTYPE_WRITTEN("1");

    private final String code;

    ExamTypeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
