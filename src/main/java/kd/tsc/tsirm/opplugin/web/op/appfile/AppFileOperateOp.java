/*
 * Attaches validation to the general application file operation and adds no transaction logic of
 * its own. It loads the file status and the resume id, then registers the in-process check and the
 * blacklist check.
 */
package kd.tsc.tsirm.opplugin.web.op.appfile;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.tsc.tsirm.opplugin.web.validator.appfile.AppFileInProcessValidator;
import kd.tsc.tsirm.opplugin.web.validator.appfile.BlacklistValidator;

/**
 * 应聘文件操作
 **/
public class AppFileOperateOp extends HRDataBaseOp {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args) {
        args.getFieldKeys().add("filestatus");
        // Only the resume id is requested, through the dotted path stdrsm.id.
        args.getFieldKeys().add("stdrsm.id");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        args.addValidator(new AppFileInProcessValidator());
        args.addValidator(new BlacklistValidator());
    }
}
