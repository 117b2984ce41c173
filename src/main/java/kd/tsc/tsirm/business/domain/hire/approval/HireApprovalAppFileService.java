/*
 * Keeps application files in step with their hire approval bills and with the candidate flow lock.
 * For each bill, it writes the bill id and status onto the linked file and moves the file to
 * APP_FILE_STATUS_TBEMP when the status is C. It then either unlocks the candidate for status E or
 * F, or locks the file if the candidate's resume has no lock yet. updateAppFileByApproval clears
 * the link and unlocks only when the linked bill is gone or has status F. approvalOpRecord logs
 * one operation per bill under the recruiter role name.
 */
package kd.tsc.tsirm.business.domain.hire.approval;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tsc.tsirm.business.domain.appfile.AppFileFlowLockHelper;
import kd.tsc.tsirm.business.domain.appfile.AppFileHelper;
import kd.tsc.tsirm.business.domain.appfile.AppFileResManagerHelper;
import kd.tsc.tsirm.business.domain.appfile.service.AppFileOpRecordService;
import kd.tsc.tsirm.common.constants.appfile.AppFileConstants;
import kd.tsc.tsrbs.common.enums.OpDefEnum;

/**
 * 入职审批单同步应聘档案：档案记录入职申请单及其状态；
 * 申请单未结束时锁定候选人，生效后档案转为待入职，审批不通过、废弃、删除后解锁
 */
public class HireApprovalAppFileService {

    public static void updateAppFileAndLockByApprovalId(Long[] approvalIds) {
        // Bills are loaded from storage, so the stored billstatus drives the sync rather than any
        // in-memory value the caller holds.
        for (DynamicObject approval : HireApprovalService.helper().loadDynamicObjectArray(approvalIds)) {
            DynamicObject appFile = AppFileHelper.queryOne(approval.getLong("appfile.id"));
            // A bill whose file is missing is skipped without error.
            if (appFile == null) {
                continue;
            }
            String billStatus = approval.getString("billstatus");
            appFile.set("hireapproval", approval.getLong("id"));
            appFile.set("hirestatus", billStatus);
            // Only status C changes filestatus; nothing here changes it back when the bill later
            // moves to another status.
            if ("C".equals(billStatus)) {
                appFile.set("filestatus", AppFileConstants.APP_FILE_STATUS_TBEMP);
            }
            // Saved per bill, so a batch of n bills means n separate updates before each lock
            // step.
            AppFileHelper.update(new DynamicObject[]{appFile});
            // Status E or F releases the lock; any other status, including C, keeps the existing
            // lock or creates one. A lock is created only when the resume has no lock info, so a
            // resume that is already locked is not locked twice.
            if ("E".equals(billStatus) || "F".equals(billStatus)) {
                unlock(appFile);
            } else if (AppFileFlowLockHelper.getFlowLockInfosByStdRsmId(
                    Collections.singletonList(appFile.getLong("stdrsm.id"))).isEmpty()) {
                AppFileFlowLockHelper.lockAppFile(appFile);
            }
        }
    }

    public static void updateAppFileByApprovalPkIds(List<Long> approvalPkIds) {
        // List form of the array method, with the same behavior for each bill.
        updateAppFileAndLockByApprovalId(approvalPkIds.toArray(new Long[0]));
    }

    /**
     * 入职申请单删除后：档案不再关联申请单，解除锁定；已关联其他未废弃申请单的档案不变
     */
    public static void updateAppFileByApproval(List<Long> appFileIds) {
        for (Long appFileId : appFileIds) {
            DynamicObject appFile = AppFileHelper.queryOne(appFileId);
            // A file with no bill link (id 0), or whose bill still exists with a status other than
            // F, is left untouched.
            if (appFile == null || !isDeletedOrDiscarded(appFile.getLong("hireapproval"))) {
                continue;
            }
            // 0 is the value isDeletedOrDiscarded treats as no linked bill.
            appFile.set("hireapproval", 0L);
            appFile.set("hirestatus", null);
            AppFileHelper.update(new DynamicObject[]{appFile});
            unlock(appFile);
        }
    }

    public static void approvalOpRecord(DynamicObject[] approvals, OpDefEnum opDef, boolean haveJumpPage) {
        for (DynamicObject approval : approvals) {
            // Each bill gets its own params map with its billno and the jump flag; the file id
            // comes from the bill's appfile link.
            Map<String, Object> params = new HashMap<>(2);
            params.put("billno", approval.getString("billno"));
            params.put("havejumppage", haveJumpPage);
            AppFileOpRecordService.getInstance().sendOpRecord(AppFileResManagerHelper.getRecRoleName(), opDef,
                    Collections.singletonList(approval.getLong("appfile.id")), params);
        }
    }

    private static boolean isDeletedOrDiscarded(long approvalId) {
        if (approvalId == 0L) {
            return false;
        }
        DynamicObject approval = HireApprovalService.helper().loadSingle(approvalId);
        // A bill that no longer loads counts as deleted and returns true, as does a stored bill
        // with status F.
        return approval == null || "F".equals(approval.getString("billstatus"));
    }

    private static void unlock(DynamicObject appFile) {
        // The lock helper is keyed by the file's standard resume id, the same key the lock check
        // in updateAppFileAndLockByApprovalId uses.
        AppFileFlowLockHelper.unLockAppFile(Collections.singletonList(appFile.getLong("stdrsm.id")), "0");
    }
}
