/*
 * Writes a bill status onto stored hire approval bills and stamps an effective date when the
 * status is C.
 */
package kd.tsc.tsirm.business.domain.hire.approval;

import java.util.Arrays;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 入职审批单状态
 */
public class HireApprovalHelper {

    /**
     * 写入库中入职申请单的状态，生效时记录生效日期
     */
    public static void updateSubmit(DynamicObject[] approvals, String billStatus) {
        // Reloads the bills by primary key and changes the loaded copies; the passed objects are
        // not modified.
        DynamicObject[] stored = HireApprovalService.helper().loadDynamicObjectArray(
                Arrays.stream(approvals).map(DynamicObject::getPkValue).toArray());
        for (DynamicObject approval : stored) {
            approval.set("billstatus", billStatus);
            // Only C sets effectdate; other statuses leave any earlier date in place.
            if ("C".equals(billStatus)) {
                approval.set("effectdate", new Date());
            }
        }
        HireApprovalService.helper().update(stored);
    }
}
