package kd.tsc.tsrbd.common.enums;

/**
 * Stand-in of the recruitment base module's message receiver types for this project.
 */
public enum CfgMsgRecvType {
    CANDIDATE("1010"),
    INTERVIEWER("1020"),
    RECEIVER("1030");

    private final String baseDataId;

    CfgMsgRecvType(String baseDataId) {
        this.baseDataId = baseDataId;
    }

    public String getBaseDataId() {
        return baseDataId;
    }
}
