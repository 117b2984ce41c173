/*
 * Lists the application bills that reference a given position, with number, bill status and data
 * status, through the shared bill helper.
 */
package kd.tsc.tsirm.business.domain.position.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

/**
 * 招聘职位申请单查询
 */
public class PositionBillDataHelper {

    public static DynamicObject[] getPositionBillByPositionId(Long positionId) {
        return PositionDataHelper.POSITION_BILL_HELPER.query("id,billno,billstatus,datastatus,position",
                new QFilter[]{new QFilter("position", "=", positionId)});
    }
}
