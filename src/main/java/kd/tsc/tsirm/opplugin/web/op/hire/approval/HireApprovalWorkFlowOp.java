/*
 * Handles hire application workflow operations. Before the transaction, the operation key and the
 * bill primary keys are saved in fields. When the transaction begins, the stored bills are
 * reloaded and given the status mapped from the key, plus modifier and modify time; audit and
 * fail-audit results also get the auditor and audit date. At the end, the bills are reloaded to
 * write an operation record, then the application files and transfer status are synced. The fields
 * carry state across these three hooks.
 */
package kd.tsc.tsirm.opplugin.web.op.hire.approval;

import com.google.common.collect.Maps;

import java.time.LocalDateTime;
import java.util.Date;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.web.HRCoreBaseBillOp;
import kd.tsc.tsirm.business.domain.hire.approval.HireApprovalAppFileService;
import kd.tsc.tsirm.business.domain.hire.approval.HireApprovalDomainService;
import kd.tsc.tsrbd.business.domain.common.service.ServiceHelperCache;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;
import kd.tsc.tsrbs.common.enums.OpDefEnum;

/**
 * 【入职申请单】工作流操作：按操作更新审批单状态，记录操作并同步应聘档案、调动状态
 */
public class HireApprovalWorkFlowOp extends HRCoreBaseBillOp {
    /**
     * Set before the transaction and read by the begin hook, the status mapping and the operation
     * record choice.
     */
    private String opKey;
    /**
     * Primary keys collected before the transaction, used for both reloads and the application
     * file update.
     */
    private Long[] approvalIds;
    /**
     * Maps the five operation keys to the bill status each one sets. For example, audit gives C
     * and unsubmit gives A.
     */
    private static final Map<String, String> OPKEY_STATUS_MAPPING = Maps.newHashMap();
    static {
        OPKEY_STATUS_MAPPING.put("audit", "C");
        OPKEY_STATUS_MAPPING.put("inaudit", "D");
        OPKEY_STATUS_MAPPING.put("failaudit", "E");
        OPKEY_STATUS_MAPPING.put("unsubmit", "A");
        OPKEY_STATUS_MAPPING.put("resubmit", "G");
    }

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs beforeOperationArgs) {
        opKey = beforeOperationArgs.getOperationKey();
        DynamicObject[] dataEntities = beforeOperationArgs.getDataEntities();

        approvalIds = new Long[dataEntities.length];
        for (int i = 0; i < dataEntities.length; i++) {
            approvalIds[i] = (Long) dataEntities[i].getPkValue();
        }
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs beginOperationTransactionArgs) {
        // The status is looked up from the key saved before the transaction. For example,
        // failaudit yields E, which also triggers the auditor stamp below.
        String status = OPKEY_STATUS_MAPPING.get(opKey);

        Long userId = TSCRequestContext.getUserId();
        Date now = HRDateTimeUtils.localDateTime2Date(LocalDateTime.now());
        HRBaseServiceHelper dbServiceApproval = new HRBaseServiceHelper("tsirm_hireapprovalsg");

        DynamicObject[] hireApprovalDyns = dbServiceApproval.loadDynamicObjectArray(approvalIds);
        for (DynamicObject hireApprovalDyn : hireApprovalDyns) {
            // 生效和审核失败，将审核人和审批日期更新成操作人和操作日期
            if ("C".equals(status) || "E".equals(status)) {
                hireApprovalDyn.set("auditor", userId);
                hireApprovalDyn.set("auditdate", now);
            }
            hireApprovalDyn.set("billstatus", status);
            hireApprovalDyn.set("modifier", userId);
            hireApprovalDyn.set("modifytime", now);
        }
        dbServiceApproval.update(hireApprovalDyns);
    }

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs endOperationTransactionArgs) {
        // The bills are loaded afresh here, so the operation record sees the status written when
        // the transaction began.
        DynamicObject[] approvalDys = ServiceHelperCache.getHrBaseServiceHelper("tsirm_hireapprovalsg").loadDynamicObjectArray(approvalIds);
        approvalOpRecord(approvalDys);
        HireApprovalAppFileService.updateAppFileAndLockByApprovalId(approvalIds);
        // The transfer status sync receives the operation's entities, not the reloaded copies.
        HireApprovalDomainService.batchSyncTransferStatus(endOperationTransactionArgs.getDataEntities());
    }

    /**
     * Chooses the operation record definition and jump-page flag from the operation key. Unsubmit
     * records a revoke with a jump page; audit records an agreement and failaudit a disagreement,
     * both without one. Any other key, such as inaudit or resubmit, returns without recording.
     */
    private void approvalOpRecord(DynamicObject[] hireApprovalDyns){
        OpDefEnum opDefEnum;
        boolean haveJumpPage;
        if (HRStringUtils.equals(opKey, "unsubmit")) {
            opDefEnum = OpDefEnum.TSIRM_REVOKE_EMPLOY_APPFORM;
            haveJumpPage = true;
        } else if (HRStringUtils.equals(opKey, "audit")){
            opDefEnum = OpDefEnum.TSIRM_AGREE_EMP_EXAMINE;
            haveJumpPage = false;
        } else if (HRStringUtils.equals(opKey, "failaudit")){
            opDefEnum = OpDefEnum.TSIRM_DISAGREE_EMP_EXAMINE;
            haveJumpPage = false;
        } else {
            return;
        }
        HireApprovalAppFileService.approvalOpRecord(hireApprovalDyns, opDefEnum, haveJumpPage);
    }
}
