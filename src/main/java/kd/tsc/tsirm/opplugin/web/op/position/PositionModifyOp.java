/*
 * Deprecated plugin whose only override registers no validators and skips the parent's
 * registration.
 */
package kd.tsc.tsirm.opplugin.web.op.position;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;

@Deprecated
public class PositionModifyOp extends HRDataBaseOp {

    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
    }
}
