/*
 * Validator registered by the unallocate list operation; its validate body is empty, so it reports
 * nothing.
 */
package kd.tsc.tsirm.opplugin.web.op.rsm;

import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;

/**
 * 取消分配校验
 */
public class UnAllocateRsmValidator extends HRDataBaseValidator {

    @Override
    public void validate() {
    }

}
