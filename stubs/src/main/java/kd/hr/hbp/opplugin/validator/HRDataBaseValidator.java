package kd.hr.hbp.opplugin.validator;

import kd.bos.entity.validate.AbstractValidator;

/**
 * Stand-in of the HR base layer's validator base for this project.
 */
public abstract class HRDataBaseValidator extends AbstractValidator {

    @Override
    public void validate() {
    }
}
