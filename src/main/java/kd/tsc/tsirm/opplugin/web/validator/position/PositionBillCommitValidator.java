/*
 * Blocks submission of each record unless the workflow engine has a process definition for the
 * tsirm_positionbill entity and at least one enabled process matches the record for the submit
 * operation. The base validator's checks run first.
 */
package kd.tsc.tsirm.opplugin.web.validator.position;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;

import org.apache.commons.collections.CollectionUtils;

public class PositionBillCommitValidator extends HRDataBaseValidator {
    @Override
    public void validate() {
        // 操作主校验
        super.validate();
        // 获取操作的数据信息
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        // 遍历数据进行校验
        for (ExtendedDataEntity dataEntity : dataEntities) {
            validateWorkFlow(dataEntity);
        }
    }

    /**
     * 校验工作流：未定义流程或提交时无可用流程则阻断提交
     */
    private void validateWorkFlow(ExtendedDataEntity dataEntity) {
        // The definition lookup does not depend on the record. The enabled-process lookup does,
        // and it runs only when a definition exists, because the condition stops at the first
        // failing test.
        if(!WorkflowServiceHelper.existProcDefByEntityNumber("tsirm_positionbill")
                || CollectionUtils.isEmpty(WorkflowServiceHelper.getEnabledProcesses(dataEntity.getDataEntity(),"submit"))){
            this.addFatalErrorMessage(dataEntity, ResManager.loadKDString("未匹配到工作流，请联系管理员配置。",
                    "PositionBillCommitValidator_0", "tsc-tsirm-opplugin", new Object[0]));
        }
    }
}
