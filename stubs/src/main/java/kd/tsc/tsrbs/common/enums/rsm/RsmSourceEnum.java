package kd.tsc.tsrbs.common.enums.rsm;

/**
 * Stand-in of the recruitment base service's resume sources for this project.
 */
public enum RsmSourceEnum {
    TP("6");

    private final String code;

    RsmSourceEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
