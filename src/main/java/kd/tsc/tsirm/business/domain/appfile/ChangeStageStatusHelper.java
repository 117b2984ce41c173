/*
 * Moves application files into a given recruitment stage and status and logs each move in a
 * stage-trace entity, with lookups of stage and status records by id.
 */
package kd.tsc.tsirm.business.domain.appfile;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;

/**
 * 转移环节状态
 */
public class ChangeStageStatusHelper {

    /**
     * Helpers for the stage and status base data and for the trace history, built once and shared
     * by all calls.
     */
    private static final HRBaseServiceHelper STAGE_HELPER = new HRBaseServiceHelper("tsrbd_recrustg");

    private static final HRBaseServiceHelper STATUS_HELPER = new HRBaseServiceHelper("tsrbd_recrustat");

    private static final HRBaseServiceHelper STAGE_TRACE_HELPER = new HRBaseServiceHelper("tsirm_stagetrace");

    public static DynamicObject getStageById(String selectProperties, long stageId) {
        return STAGE_HELPER.queryOne(selectProperties, stageId);
    }

    public static DynamicObject getStatusById(String selectProperties, long statusId) {
        return STATUS_HELPER.queryOne(selectProperties, statusId);
    }

    /**
     * 应聘文件进入新的环节状态，并记录环节状态跟踪
     */
    public static void saveStageTraceUpdateAppFile(long stageId, long statusId, long reasonId, DynamicObject[] appFiles) {
        Date now = new Date();
        for (DynamicObject appFile : appFiles) {
            // The entry time changes only when the stage itself changes. For example, a file in
            // stage 5 moved to another status of stage 5 keeps its enterlinktime, while one moved
            // to stage 6 gets now.
            if (appFile.getLong("recrustg.id") != stageId) {
                appFile.set("enterlinktime", now);
            }
            appFile.set("recrustg", stageId);
            appFile.set("recrustat", statusId);
            appFile.set("modifytime", now);
            appFile.set("modifier", TSCRequestContext.getUserId());

            // A trace row is written for every file, even when neither the stage nor the status
            // changed.
            DynamicObject trace = STAGE_TRACE_HELPER.generateEmptyDynamicObject();
            trace.set("appfile", appFile.getLong("id"));
            trace.set("recrustg", stageId);
            trace.set("recrustat", statusId);
            trace.set("reason", reasonId);
            trace.set("operator", TSCRequestContext.getUserId());
            trace.set("optime", now);
            // Traces are saved one file at a time, before the batch update of the files below.
            STAGE_TRACE_HELPER.saveOne(trace);
        }
        AppFileHelper.update(appFiles);
    }
}
