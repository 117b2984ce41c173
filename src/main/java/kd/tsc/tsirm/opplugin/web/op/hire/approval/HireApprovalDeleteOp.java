/*
 * Deletes hire approval bills with follow-up work. Before the transaction, the stored bills are
 * loaded by the selected ids and kept in a field. At the end of the transaction, those loaded
 * copies drive an update of the linked application files and an operation record for the deletion.
 */
package kd.tsc.tsirm.opplugin.web.op.hire.approval;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.opplugin.web.HRCoreBaseBillOp;
import kd.tsc.tsirm.business.domain.hire.approval.HireApprovalAppFileService;
import kd.tsc.tsirm.business.domain.hire.approval.HireApprovalService;
import kd.tsc.tsrbd.business.domain.common.service.ServiceHelperCache;
import kd.tsc.tsrbs.common.enums.OpDefEnum;

/**
 * 【入职审批单】删除 - 更新应聘档案并记录操作
 */
public class HireApprovalDeleteOp extends HRCoreBaseBillOp {
    /**
     * Stored copies of the bills, loaded before the transaction and read only by the end hook.
     */
    private DynamicObject[] approvalDys;

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs beforeOperationArgs) {
        List<Long> pkIds = Lists.newArrayListWithExpectedSize(beforeOperationArgs.getDataEntities().length);
        for (DynamicObject hireApprovalDyn : beforeOperationArgs.getDataEntities()) {
            pkIds.add(hireApprovalDyn.getLong("id"));
        }
        // The bills are loaded here, ahead of the delete, so the end hook still has their data to
        // work from.
        approvalDys = ServiceHelperCache.getHrBaseServiceHelper("tsirm_hireapprovalsg")
                .loadDynamicObjectArray(new QFilter("id", "in", pkIds).toArray());
    }

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs endOperationTransactionArgs) {
        // Application files are found through the bills' entry fields. The record is then written
        // with the delete definition and the jump-page flag set to true.
        HireApprovalAppFileService.updateAppFileByApproval(HireApprovalService.getAppFileByApprovalEntryField(approvalDys));
        HireApprovalAppFileService.approvalOpRecord(approvalDys, OpDefEnum.TSIRM_DELETE_EMP_APPFORM, true);
    }

}
