/*
 * Copies the stored status of hire approval bills that have an employee onto their application
 * files as transferstatus.
 */
package kd.tsc.tsirm.business.domain.hire.approval;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tsc.tsirm.business.domain.appfile.AppFileHelper;

/**
 * 入职审批领域服务
 */
public class HireApprovalDomainService {

    /**
     * 内部候选人（有员工）的入职申请单，其状态同步为应聘档案的调动状态
     */
    public static void batchSyncTransferStatus(DynamicObject[] approvals) {
        for (DynamicObject approval : approvals) {
            // Bills without an employee are skipped.
            if (approval.getLong("employee.id") == 0L) {
                continue;
            }
            // The status comes from the stored bill, not from the passed object, so unsaved
            // changes on the argument are ignored.
            DynamicObject stored = HireApprovalService.helper().loadSingle(approval.getPkValue());
            DynamicObject appFile = AppFileHelper.queryOne(approval.getLong("appfile.id"));
            // If either the bill or the file cannot be loaded, nothing is written.
            if (stored != null && appFile != null) {
                appFile.set("transferstatus", stored.getString("billstatus"));
                AppFileHelper.update(new DynamicObject[]{appFile});
            }
        }
    }
}
