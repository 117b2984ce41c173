/*
 * Adds two validators to the change operation of the hire application bill: one checks application
 * file status, the other the application file blacklist. No other hook is overridden.
 */
package kd.tsc.tsirm.opplugin.web.op.hire.approval;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.hr.hbp.opplugin.web.HRCoreBaseBillOp;
import kd.tsc.tsirm.opplugin.web.validator.hire.HireAppFileBlackListValidator;
import kd.tsc.tsirm.opplugin.web.validator.hire.HireApprovalAFStasValidator;

/**
 * 【入职申请单】变更
 */
public class HireApprovalModifyOp extends HRCoreBaseBillOp {
    @Override
    public void onAddValidators(AddValidatorsEventArgs event) {
        event.addValidator(new HireApprovalAFStasValidator());
        event.addValidator(new HireAppFileBlackListValidator());
    }

}
