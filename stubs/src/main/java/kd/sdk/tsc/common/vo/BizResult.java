package kd.sdk.tsc.common.vo;

/**
 * Stand-in of the recruitment SDK's business result for this project.
 */
public class BizResult {

    private final Boolean success;

    private final String message;

    public BizResult(Boolean success, String message) {
        this.success = success;
        this.message = message;
    }

    public Boolean getSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "BizResult{success=" + success + ", message=" + message + "}";
    }
}
