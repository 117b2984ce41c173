/*
 * Sets the reference-entity options used when deleting talent pools, then attaches
 * DeleteTreeValidator.
 */
package kd.tsc.tsirm.opplugin.web.op.talentpool;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;

public class TalentPoolMgtDelOP extends HRDataBaseOp {
    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        super.onAddValidators(args);
        // Set before the validator is added; these are the keys that
        // DeleteTreeValidator.addIgnoreRefEntityIds reads.
        getOption().setVariableValue("ignorerefentityids", "tsirm_sharer");
        getOption().setVariableValue("checkrefentityids", "tsirm_reservere");
        args.addValidator(new DeleteTreeValidator());
    }
}
