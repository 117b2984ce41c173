/*
 * Reads and updates application-file records through one shared entity helper, which
 * AppFileStatusHelper in this package also uses directly. Small predicates classify a file by
 * comparing its filestatus string with the status constants. The id-mapping methods translate
 * between file ids and the person id held on the linked standard resume. isAllowCancel checks each
 * employee's resumes for files in the APP_FILE_STATUS_TBEMP status, and bindAppFileResume copies a
 * file's current stage and status onto its delivery records.
 */
package kd.tsc.tsirm.business.domain.appfile;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsirm.business.domain.stdrsm.helper.StandardResumeDataHelper;
import kd.tsc.tsirm.common.constants.appfile.AppFileConstants;
import kd.tsc.tsirm.common.constants.appfile.AppFileStatusEnum;

/**
 * 应聘文件
 */
public class AppFileHelper {

    /**
     * Package-private so AppFileStatusHelper can load files with its own filters; every read and
     * write in this class goes through this one instance.
     */
    static final HRBaseServiceHelper APP_FILE_HELPER = new HRBaseServiceHelper(AppFileConstants.APP_FILE_ENTITY);

    /**
     * Loads the full record with all fields, unlike the overload below, which fetches only the
     * listed properties.
     */
    public static DynamicObject queryOne(Long appFileId) {
        return APP_FILE_HELPER.loadSingle(appFileId);
    }

    public static DynamicObject queryOne(long appFileId, String selectProperties) {
        return APP_FILE_HELPER.queryOne(selectProperties, appFileId);
    }

    public static void update(DynamicObject[] appFiles) {
        APP_FILE_HELPER.update(appFiles);
    }

    /**
     * Returns an empty string rather than null when getEnum finds no match for the stored code, so
     * callers can format the result into tips without a null check.
     */
    public static String getFileStatusDesc(DynamicObject appFile) {
        AppFileStatusEnum status = AppFileStatusEnum.getEnum(appFile.getString("filestatus"));
        return status == null ? "" : status.getDesc();
    }

    public static boolean isInProcess(DynamicObject appFile) {
        return AppFileConstants.APP_FILE_STATUS_IN.equals(appFile.getString("filestatus"));
    }

    /**
     * 待入职、已入职
     */
    public static boolean isInEmpStatus(DynamicObject appFile) {
        // Both the APP_FILE_STATUS_TBEMP and APP_FILE_STATUS_EMPED codes count. Calling equals on
        // the constant makes a null filestatus give false instead of throwing.
        String fileStatus = appFile.getString("filestatus");
        return AppFileConstants.APP_FILE_STATUS_TBEMP.equals(fileStatus) || AppFileConstants.APP_FILE_STATUS_EMPED.equals(fileStatus);
    }

    public static boolean isInProcessOrEmp(DynamicObject appFile) {
        return isInProcess(appFile) || isInEmpStatus(appFile);
    }

    /**
     * 应聘文件对应的人员（标准简历的pid），未关联人员的不在结果中
     */
    public static List<Long> getAppFilePid(List<Long> appFileIds) {
        // A file whose resume has no person gives pid 0 and is dropped, and distinct merges files
        // of the same person. For example, three files with pids 7, 7 and 0 yield [7].
        return Arrays.stream(APP_FILE_HELPER.loadDynamicObjectArray(appFileIds.toArray()))
                .map(appFile -> appFile.getLong("stdrsm.pid")).filter(pid -> pid != 0L).distinct().collect(Collectors.toList());
    }

    public static List<Long> getAppFileIdByPid(List<Long> pids) {
        // Reverse of getAppFilePid: it returns every file whose linked resume carries one of the
        // given person ids, so one pid can map to several file ids. The result is not
        // de-duplicated.
        return Arrays.stream(APP_FILE_HELPER.query("id", new QFilter[]{new QFilter("stdrsm.pid", "in", pids)}))
                .map(appFile -> appFile.getLong("id")).collect(Collectors.toList());
    }

    /**
     * 员工能否取消开通：其标准简历没有待入职的应聘文件（在招的应聘文件在取消开通时过期）
     */
    public static Map<Long, Boolean> isAllowCancel(List<Long> employeeIds) {
        // One entry per employee id; a repeated id is computed again and overwrites the same key.
        Map<Long, Boolean> allowCancel = new HashMap<>(employeeIds.size());
        for (Long employeeId : employeeIds) {
            // Queried one employee at a time so that each answer covers only that employee's
            // resumes.
            List<Long> stdRsmIds = StandardResumeDataHelper.batchQueryStdRsmByEmpId(Collections.singletonList(employeeId));
            // True when none of the files on those resumes has the APP_FILE_STATUS_TBEMP status.
            // An employee with no resumes or no files gets true, because noneMatch on an empty
            // stream is true.
            allowCancel.put(employeeId, Arrays.stream(APP_FILE_HELPER.query("id,filestatus", new QFilter[]{new QFilter("stdrsm", "in", stdRsmIds)}))
                    .noneMatch(appFile -> AppFileConstants.APP_FILE_STATUS_TBEMP.equals(appFile.getString("filestatus"))));
        }
        return allowCancel;
    }

    /**
     * 绑定在途交付记录的应聘文件，把当前环节状态推送到交付记录
     */
    public static void bindAppFileResume(DynamicObject[] appFiles) {
        // One helper for the delivery entity, built per call and used for every file in the loop.
        HRBaseServiceHelper deliveryHelper = new HRBaseServiceHelper("tsirm_srrdelivery");
        for (DynamicObject appFile : appFiles) {
            // Files without the isbinddelyrec flag are skipped and none of their deliveries are
            // touched.
            if (!appFile.getBoolean("isbinddelyrec")) {
                continue;
            }
            // Every delivery pointing at this file receives the file's current recrustg and
            // recrustat, so the file must already hold its new stage and status when this method
            // is called.
            DynamicObject[] deliveries = deliveryHelper.loadDynamicObjectArray(new QFilter[]{new QFilter("appfile", "=", appFile.getLong("id"))});
            for (DynamicObject delivery : deliveries) {
                delivery.set("recrustg", appFile.get("recrustg"));
                delivery.set("recrustat", appFile.get("recrustat"));
            }
            // Written once per file, in a separate update for each file.
            deliveryHelper.update(deliveries);
        }
    }
}
