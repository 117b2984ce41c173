package kd.tsc.tsrbs.business.domain.rsm.entity;

/**
 * Stand-in of the recruitment base service's result of saving a candidate for this project.
 */
public class SaveCandidateResult {

    private final boolean success;

    private final Long appFileId;

    public SaveCandidateResult(boolean success, Long appFileId) {
        this.success = success;
        this.appFileId = appFileId;
    }

    public boolean isSuccess() {
        return success;
    }

    public Long getAppFileId() {
        return appFileId;
    }
}
