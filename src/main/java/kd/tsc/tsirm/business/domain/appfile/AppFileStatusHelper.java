/*
 * Changes the filestatus of application files and writes one status-history row per file for each
 * change, attributed to the current request user. Every status transition goes through
 * changeStatus. changeStatus sets the status, stamps the modifier and time, and saves a history
 * row for each file, then updates all the files in one call. eliminateAppFile sets its elimination
 * fields before that step and releases flow locks after it, while addStatusRecordByRecoverOp only
 * records the status the files already hold.
 */
package kd.tsc.tsirm.business.domain.appfile;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsirm.common.constants.appfile.AppFileConstants;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;

/**
 * 应聘文件状态变更，每次变更记一条状态记录
 */
public class AppFileStatusHelper {

    /**
     * Status history entity; each change saves one row per file, one save at a time.
     */
    private static final HRBaseServiceHelper STATUS_RECORD_HELPER = new HRBaseServiceHelper("tsirm_appfilestatusrec");

    /**
     * 归档：待入职的应聘文件转为已入职
     */
    public static void archive(DynamicObject[] appFiles) {
        // No check of the current status is made here, so callers must ensure that the files
        // qualify before archiving.
        changeStatus(appFiles, AppFileConstants.APP_FILE_STATUS_EMPED);
    }

    /**
     * 淘汰：记录淘汰类型、原因和说明，释放流程锁
     */
    public static void eliminateAppFile(DynamicObject[] appFiles, String eliminateType, Long reasonId, Map<String, String> detailedReason) {
        // One timestamp shared by every file in the batch.
        Date now = new Date();
        for (DynamicObject appFile : appFiles) {
            appFile.set("eliminatetime", now);
            appFile.set("eliminatetype", eliminateType);
            appFile.set("eliminatereason", reasonId);
            // The detailed reasons are stored as a JSON string; a null map stores null instead of
            // being serialized.
            appFile.set("eliminatedesc", detailedReason == null ? null : SerializationUtils.toJsonString(detailedReason));
        }
        changeStatus(appFiles, AppFileConstants.APP_FILE_STATUS_OUT);
        // Locks are released only after the files have been saved with the eliminated status.
        AppFileFlowLockHelper.releaseByOut(Arrays.stream(appFiles).map(appFile -> appFile.getLong("id")).collect(Collectors.toList()));
    }

    /**
     * 标准简历在招的应聘文件过期
     */
    public static void expireAppFilesByStdRsmId(List<Long> stdRsmIds) {
        // Only files still in APP_FILE_STATUS_IN are expired; files on the same resumes in any
        // other status are left as they are.
        DynamicObject[] appFiles = AppFileHelper.APP_FILE_HELPER.loadDynamicObjectArray(new QFilter[]{
                new QFilter("stdrsm", "in", stdRsmIds), new QFilter("filestatus", "=", AppFileConstants.APP_FILE_STATUS_IN)});
        changeStatus(appFiles, AppFileConstants.APP_FILE_STATUS_EXPIRED);
    }

    public static void addStatusRecordByRecoverOp(List<Long> appFileIds) {
        // Writes a history row with the status each file currently has, without changing the file.
        for (DynamicObject appFile : AppFileHelper.APP_FILE_HELPER.loadDynamicObjectArray(appFileIds.toArray())) {
            addStatusRecord(appFile);
        }
    }

    private static void changeStatus(DynamicObject[] appFiles, String fileStatus) {
        for (DynamicObject appFile : appFiles) {
            appFile.set("filestatus", fileStatus);
            // Each file gets its own new Date, so modify times can differ slightly within one
            // batch.
            appFile.set("modifytime", new Date());
            appFile.set("modifier", TSCRequestContext.getUserId());
            // The history row reads filestatus back from the file, so this call must follow the
            // set above.
            addStatusRecord(appFile);
        }
        // The history rows are already saved before this single batch update of the files.
        AppFileHelper.update(appFiles);
    }

    private static void addStatusRecord(DynamicObject appFile) {
        // Each call saves at once, so a batch of n files makes n separate saves.
        DynamicObject record = STATUS_RECORD_HELPER.generateEmptyDynamicObject();
        record.set("appfile", appFile.getLong("id"));
        record.set("filestatus", appFile.getString("filestatus"));
        record.set("operator", TSCRequestContext.getUserId());
        record.set("optime", new Date());
        STATUS_RECORD_HELPER.saveOne(record);
    }
}
