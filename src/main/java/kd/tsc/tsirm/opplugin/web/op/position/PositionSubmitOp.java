/*
 * Submits position adjustments after the parent's end-of-transaction handling. It runs job grade
 * and level handling on each entity and passes the batch and the operation option to the operate
 * service. It then reads an "errorMessage" variable from that same option. A non-empty message
 * marks the operation result failed and throws KDBizException with that text.
 */
package kd.tsc.tsirm.opplugin.web.op.position;

import java.util.Arrays;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.exception.KDBizException;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.tsc.tsirm.business.domain.position.service.PositionJobHelper;
import kd.tsc.tsirm.business.domain.position.service.PositionOperateService;

/**
 * 岗位调整提交
 */
public class PositionSubmitOp extends HRDataBaseOp {

    @Override
    public void onAddValidators(AddValidatorsEventArgs event) {
    }

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        super.endOperationTransaction(e);
        DynamicObject[] positions = Arrays.stream(e.getDataEntities()).peek(PositionJobHelper::jobSetGradeLevelHandle).toArray(DynamicObject[]::new);
        OperateOption option = getOption();

        // The service reports failure through the shared option rather than a return value, so the
        // errorMessage read must come after this call.
        PositionOperateService.getInstance().afterSubmitPositionBatch(positions, option);
        String errorMessage = option.getVariableValue("errorMessage");
        if (HRStringUtils.isNotEmpty(errorMessage)) {
            // The result is marked failed before the throw, so the operation result already shows
            // the failure when the exception propagates.
            this.getOperationResult().setSuccess(false);
            throw new KDBizException(errorMessage);
        }

    }
}
