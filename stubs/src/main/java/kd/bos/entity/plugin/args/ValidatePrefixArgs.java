package kd.bos.entity.plugin.args;

import java.util.List;

import kd.bos.entity.validate.AbstractValidator;

/**
 * Stand-in of the platform's operation event argument for this project.
 */
public class ValidatePrefixArgs {

    private final List<AbstractValidator> validators;

    public ValidatePrefixArgs(List<AbstractValidator> validators) {
        this.validators = validators;
    }

    public List<AbstractValidator> getValidators() {
        return validators;
    }
}
