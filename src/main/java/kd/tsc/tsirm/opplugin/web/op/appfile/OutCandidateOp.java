/*
 * Eliminates candidates by changing their application files. The transaction reads an optional
 * elimination reason id and an optional JSON description from the operation variables, and cancels
 * when the reason id is 0. Otherwise it passes the entities, the code "1", the reason and the
 * parsed description to AppFileStatusHelper.eliminateAppFile, then sets a success message.
 */
package kd.tsc.tsirm.opplugin.web.op.appfile;

import java.util.Arrays;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.tsc.tsirm.business.domain.appfile.AppFileOpHelper;
import kd.tsc.tsirm.business.domain.appfile.AppFileStatusHelper;
import kd.tsc.tsirm.opplugin.web.validator.appfile.AppFileInProcessValidator;

/**
 * 淘汰候选人 op
 **/
public class OutCandidateOp extends HRDataBaseOp {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args) {
        args.getFieldKeys().add("filestatus");
        args.getFieldKeys().add("stdrsm");
        args.getFieldKeys().add("modifytime");
        args.getFieldKeys().add("modifier");
        args.getFieldKeys().add("isbinddelyrec");
        args.getFieldKeys().add("eliminatetime");
        args.getFieldKeys().add("appres");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        args.addValidator(new AppFileInProcessValidator());
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        // No default is supplied here, so the value may be null or empty. Either leaves reasonId
        // null, and elimination goes ahead without a reason.
        String reasonIdStr = this.getOption().getVariableValue("eliminationreason");
        Long reasonId = null;
        if (HRStringUtils.isNotEmpty(reasonIdStr)) {
            reasonId = Long.valueOf(reasonIdStr);
            // An explicit "0" cancels the operation with a failure message and returns before
            // anything is eliminated.
            if (reasonId == 0L) {
                args.setCancelOperation(true);
                this.getOperationResult().setMessage(ResManager.loadKDString("淘汰失败", "OutCandidateOp_0", "tsc-tsrbs-opplugin"));
                return;
            }
        }
        String desc = this.getOption().getVariableValue("description");
        Map<String, String> detailedReason = null;
        if (HRStringUtils.isNotEmpty(desc)) {
            // The description is a JSON object turned into a map of string keys to string values.
            // A blank description leaves detailedReason null.
            detailedReason = (Map<String, String>) SerializationUtils.fromJsonString(desc, Map.class);
        }
        //淘汰候选人
        AppFileStatusHelper.eliminateAppFile(args.getDataEntities(), "1", reasonId, detailedReason);

        // When no entities remain, no message is set.
        if (args.getDataEntities().length > 0) {
            operationResult.setMessage(getEliminateMsg(args.getDataEntities()));
        }

    }

    /**
     * Joins the head naming the files, from AppFileOpHelper, with the localized "elimination
     * succeeded" text.
     */
    private String getEliminateMsg(DynamicObject[] args) {
        String tip = ResManager.loadKDString("淘汰成功。", "OutCandidateOp_1", "tsc-tsirm-opplugin");
        String name = AppFileOpHelper.getErrorMulTipHead(Arrays.asList(args));
        return name + tip;
    }


}
