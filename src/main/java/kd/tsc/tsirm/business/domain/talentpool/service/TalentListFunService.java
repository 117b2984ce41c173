/*
 * Records that a standard resume was reserved into a talent pool, creating one new reserve row per
 * call.
 */
package kd.tsc.tsirm.business.domain.talentpool.service;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;

/**
 * 人才列表功能
 */
public class TalentListFunService {

    /**
     * 生成一条储备记录：标准简历储备到人才库
     */
    public static void saveOneReserveRecord(Long stdRsmId, Long talentPoolId) {
        HRBaseServiceHelper reserveHelper = new HRBaseServiceHelper("tsirm_reservere");
        DynamicObject reserve = reserveHelper.generateEmptyDynamicObject();
        reserve.set("stdrsm", stdRsmId);
        reserve.set("talentpool", talentPoolId);
        // The creator is the current request user and the create time is now. No check is made for
        // an existing row for the same resume and pool.
        reserve.set("creator", TSCRequestContext.getUserId());
        reserve.set("createtime", new Date());
        reserveHelper.saveOne(reserve);
    }
}
