package kd.tsc.tsrbd.common.enums;

/**
 * Stand-in of the recruitment base module's resume data statuses for this project.
 */
public enum ResumeHisDataStatusEnum {
    EFFECTING("1"),
    BLACK_LIST("3"),
    DELETED("4");

    private final String status;

    ResumeHisDataStatusEnum(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }
}
