/*
 * Writes one delete entry per given talent pool into the tsirm_tpoprecord entity, copying the
 * pool's id, name and security level and stamping the current user and the current time; callers
 * reach it through one shared instance.
 */
package kd.tsc.tsirm.business.domain.talentpool.service.oprecord;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;

/**
 * 人才库操作记录
 */
public class TalentPoolOpRecordService {

    private static final TalentPoolOpRecordService INSTANCE = new TalentPoolOpRecordService();

    public static TalentPoolOpRecordService getInstance() {
        return INSTANCE;
    }

    /**
     * 记录人才库的删除
     */
    public void deleteOPRecord(DynamicObject[] talentPools) {
        // One helper serves the whole loop, and each record is saved by its own saveOne call, so
        // an empty array saves nothing.
        HRBaseServiceHelper recordHelper = new HRBaseServiceHelper("tsirm_tpoprecord");
        for (DynamicObject talentPool : talentPools) {
            DynamicObject record = recordHelper.generateEmptyDynamicObject();
            record.set("talentpool", talentPool.getLong("id"));
            record.set("name", talentPool.getString("name"));
            record.set("seclevel", talentPool.get("seclevel"));
            record.set("optype", "delete");
            record.set("operator", TSCRequestContext.getUserId());
            record.set("optime", new Date());
            recordHelper.saveOne(record);
        }
    }
}
