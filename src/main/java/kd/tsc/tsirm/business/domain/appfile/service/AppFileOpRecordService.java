/*
 * Writes operation-log rows for application files through a singleton. Each call writes one row
 * per file id, carrying the operation code and name, the role name, the current user, the time and
 * the optional params serialized as JSON.
 */
package kd.tsc.tsirm.business.domain.appfile.service;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;
import kd.tsc.tsrbs.common.enums.OpDefEnum;

/**
 * 应聘文件操作记录：每个应聘文件一条
 */
public class AppFileOpRecordService {

    /**
     * Stateless singleton; the only shared state is the static entity helper.
     */
    private static final AppFileOpRecordService INSTANCE = new AppFileOpRecordService();

    private static final HRBaseServiceHelper OP_RECORD_HELPER = new HRBaseServiceHelper("tsirm_appfileoprecord");

    public static AppFileOpRecordService getInstance() {
        return INSTANCE;
    }

    public void sendOpRecord(String roleName, OpDefEnum opDef, List<Long> appFileIds, Map<String, Object> params) {
        // One timestamp for the whole call, so every row of one operation shares the same optime.
        Date now = new Date();
        for (Long appFileId : appFileIds) {
            DynamicObject record = OP_RECORD_HELPER.generateEmptyDynamicObject();
            record.set("appfile", appFileId);
            record.set("opdef", opDef.getCode());
            record.set("opname", opDef.getName());
            record.set("rolename", roleName);
            record.set("operator", TSCRequestContext.getUserId());
            record.set("optime", now);
            // The same params JSON is written onto every file's row; null params leave the field
            // null.
            record.set("params", params == null ? null : SerializationUtils.toJsonString(params));
            // Saved per id, so a duplicate in appFileIds gives a duplicate row.
            OP_RECORD_HELPER.saveOne(record);
        }
    }
}
