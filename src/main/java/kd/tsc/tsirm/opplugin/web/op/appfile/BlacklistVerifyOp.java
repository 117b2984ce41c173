/*
 * Runs only the blacklist check on application files. It loads the file status and the standard
 * resume id, registers BlacklistValidator and adds no transaction work.
 */
package kd.tsc.tsirm.opplugin.web.op.appfile;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.tsc.tsirm.opplugin.web.validator.appfile.BlacklistValidator;

/**
 * 验证黑名单
 **/
public class BlacklistVerifyOp extends HRDataBaseOp {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args) {
        // These are the same two fields that AppFileOperateOp requests when it attaches this
        // validator.
        args.getFieldKeys().add("filestatus");
        args.getFieldKeys().add("stdrsm.id");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        args.addValidator(new BlacklistValidator());
    }
}
