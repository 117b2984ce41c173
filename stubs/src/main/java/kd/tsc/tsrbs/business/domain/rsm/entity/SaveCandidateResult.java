package kd.tsc.tsrbs.business.domain.rsm.entity;

/**
 * Stand-in of the recruitment base service's result of saving a candidate for this project.
 */
public class SaveCandidateResult {

    private final boolean success;

    public SaveCandidateResult(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }
}
