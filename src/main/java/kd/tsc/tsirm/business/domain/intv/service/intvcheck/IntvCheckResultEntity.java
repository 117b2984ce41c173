/*
 * Immutable pair of a pass flag and an optional message for an interview check; the shown checks
 * leave the message null except for a failed candidate check.
 */
package kd.tsc.tsirm.business.domain.intv.service.intvcheck;

/**
 * 面试校验结果
 */
public class IntvCheckResultEntity {

    private final boolean checkResult;

    private final String checkMessage;

    public IntvCheckResultEntity(boolean checkResult, String checkMessage) {
        this.checkResult = checkResult;
        this.checkMessage = checkMessage;
    }

    public boolean isCheckResult() {
        return checkResult;
    }

    public String getCheckMessage() {
        return checkMessage;
    }
}
