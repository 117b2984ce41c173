/*
 * Moves a position application bill through its states and mirrors each new bill status onto the
 * linked position. Every transition goes through changeBillStatus, which saves the bill and copies
 * its status. Rejection by audit (E) and discarding (F) then mark the bill's snapshot abandoned
 * (-1), while approval makes that snapshot the position's current version. Deleting a bill either
 * removes a position still in status "B" with no current snapshot, or restores the position's
 * fields from its current snapshot.
 */
package kd.tsc.tsirm.business.domain.position.service;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 招聘职位申请单状态流转：单据状态同步到职位的状态，
 * A 暂存、B 已提交、G 审核中、D 待重新提交为流程中（数据状态2），C 审核通过、E 审核不通过、F 已废弃为结束（数据状态1）
 */
public class PositionBillService {

    private static final PositionBillService INSTANCE = new PositionBillService();

    /**
     * Keys skipped when snapshot values are copied back onto a position, so the position keeps its
     * own id, version link, data status and advert count.
     */
    private static final List<String> SNAP_OWN_FIELDS = Arrays.asList("id", "position", "datastatus", "vid", "pubcount");

    public static PositionBillService getInstance() {
        return INSTANCE;
    }

    public void submitedPositionBill(Long billId) {
        changeBillStatus(billId, "B");
    }

    public void unSubmitedPositionBill(Long billId) {
        changeBillStatus(billId, "A");
    }

    public void rejectPositionBill(Long billId, String operationKey) {
        changeBillStatus(billId, "D");
    }

    public void auditNotPassPositionBill(Long billId) {
        DynamicObject bill = changeBillStatus(billId, "E");
        abandonSnapshot(bill);
    }

    public void discarPositionBill(Long billId) {
        DynamicObject bill = changeBillStatus(billId, "F");
        abandonSnapshot(bill);
    }

    /**
     * 审批通过：职位以申请单的快照为在用版本，草稿职位开始招聘
     */
    public void auditPositionBill(Long billId, boolean isNoAudit) {
        // A missing bill or position ends here, after the bill status has already been saved.
        DynamicObject bill = changeBillStatus(billId, "C");
        DynamicObject position = bill == null ? null : PositionDataHelper.getPositionObjByPositionId(bill.getLong("position"));
        if (position == null) {
            return;
        }
        // The abandon step also marks this bill's snapshot -1, so it must come before the snapshot
        // is made current (1); reversing the order would leave the position pointing at an
        // abandoned snapshot.
        long snapId = bill.getLong("positionsnap");
        if (snapId != 0L) {
            PositionDataHelper.abandonPositionSnapshot(Collections.singletonList(position.getLong("id")));
            position.set("vid", snapId);
            DynamicObject snap = PositionDataHelper.POSITION_SNAP_HELPER.loadSingle(snapId);
            if (snap != null) {
                snap.set("datastatus", "1");
                PositionDataHelper.POSITION_SNAP_HELPER.updateOne(snap);
            }
        }
        // A draft position ("B") starts recruiting ("A") on approval; any other position status is
        // left as it is.
        if ("B".equals(position.getString("positionstatus"))) {
            position.set("positionstatus", "A");
        }
        PositionDataHelper.POSITION_HELPER.updateOne(position);
    }

    /**
     * 删除申请单：从未生效的草稿职位一并删除，其他职位回到审核通过的版本
     */
    public void deletePosition(DynamicObject bill) {
        // The bill's snapshot is abandoned first, whichever branch follows.
        abandonSnapshot(bill);
        DynamicObject position = PositionDataHelper.getPositionObjByPositionId(bill.getLong("position"));
        if (position == null) {
            return;
        }
        // Example: positionstatus "B" with vid 0 means the position has no current snapshot, so it
        // and its management rows are deleted instead of restored.
        if ("B".equals(position.getString("positionstatus")) && position.getLong("vid") == 0L) {
            PositionDataHelper.POSITION_HELPER.deleteOne(position.getPkValue());
            PositionManageService.getInstance().deletePositionManages(new DynamicObject[]{position});
        } else {
            // Otherwise the position takes the values of its current snapshot, returning to the
            // version that snapshot holds, and its status is set to "C".
            DynamicObject current = PositionDataHelper.POSITION_SNAP_HELPER.loadSingle(position.getLong("vid"));
            if (current != null) {
                // 快照自身的字段与只记在职位上的已发布广告数不写回
                current.getValues().forEach((key, value) -> {
                    if (!SNAP_OWN_FIELDS.contains(key)) {
                        position.set(key, value);
                    }
                });
            }
            position.set("status", "C");
            PositionDataHelper.POSITION_HELPER.updateOne(position);
        }
    }

    private DynamicObject changeBillStatus(Long billId, String billStatus) {
        DynamicObject bill = PositionDataHelper.POSITION_BILL_HELPER.loadSingle(billId);
        if (bill == null) {
            return null;
        }
        bill.set("billstatus", billStatus);
        // C, E and F end the bill (data status 1); any other code marks it in progress (2).
        // Example: "D" is not in "CEF", so a rejected bill stays at 2.
        bill.set("datastatus", "CEF".contains(billStatus) ? "1" : "2");
        PositionDataHelper.POSITION_BILL_HELPER.updateOne(bill);
        // The position's status field takes the bill status letter unchanged.
        DynamicObject position = PositionDataHelper.getPositionObjByPositionId(bill.getLong("position"));
        if (position != null) {
            position.set("status", billStatus);
            PositionDataHelper.POSITION_HELPER.updateOne(position);
        }
        return bill;
    }

    private void abandonSnapshot(DynamicObject bill) {
        // A null bill, or one without a snapshot (id 0), changes nothing.
        long snapId = bill == null ? 0L : bill.getLong("positionsnap");
        DynamicObject snap = snapId == 0L ? null : PositionDataHelper.POSITION_SNAP_HELPER.loadSingle(snapId);
        if (snap != null) {
            snap.set("datastatus", "-1");
            PositionDataHelper.POSITION_SNAP_HELPER.updateOne(snap);
        }
    }
}
