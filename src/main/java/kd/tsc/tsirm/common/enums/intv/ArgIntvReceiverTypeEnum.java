/*
 * Gives the receiver types of an interview notice the codes 1, 2 and 3.
 */
package kd.tsc.tsirm.common.enums.intv;

/**
 * 面试通知接收人类型
 */
public enum ArgIntvReceiverTypeEnum {

    CANDIDATE("1"),
    INTERVIEWER("2"),
    RECEP("3");

    private final String number;

    ArgIntvReceiverTypeEnum(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }
}
