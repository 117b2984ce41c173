package kd.bos.entity.validate;

/**
 * Stand-in of the platform's validation context for this project: the results so far.
 */
public class ValidateContext {

    private final ValidateResultCollection validateResults;

    public ValidateContext(ValidateResultCollection validateResults) {
        this.validateResults = validateResults;
    }

    public ValidateResultCollection getValidateResults() {
        return validateResults;
    }
}
