/*
 * Checks application files before archiving. Each file must be in the APP_FILE_STATUS_TBEMP
 * status, else an error naming the file and its status description is added. After the per-file
 * loop, a license check runs over the person ids of all files. That check only writes to the log
 * and adds no message, so it does not block the operation.
 */
package kd.tsc.tsirm.opplugin.web.validator.appfile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.tsc.tsirm.business.domain.appfile.AppFileHelper;
import kd.tsc.tsirm.business.domain.appfile.AppFileResManagerHelper;
import kd.tsc.tsirm.business.license.TSIRMCertCommonHelper;
import kd.tsc.tsirm.common.constants.appfile.AppFileConstants;

public class AppArchiveValidator extends HRDataBaseValidator {

    /**
     * Receives the license failure text together with the affected person names.
     */
    private static final Log LOG = LogFactory.getLog(AppArchiveValidator.class);


    @Override
    public void validate() {
        // Reverses the shared entity array in place, so the loop below and the license check both
        // see the entities, and add messages, in reversed order.
        ArrayUtils.reverse(dataEntities);
        for (ExtendedDataEntity dataEntity : this.getDataEntities()) {
            DynamicObject appFileDy = dataEntity.getDataEntity();

            String fileStatus = appFileDy.getString("filestatus");
            String fileStatusDesc = AppFileHelper.getFileStatusDesc(appFileDy);
            String name = appFileDy.getString("name");

            if (!AppFileConstants.APP_FILE_STATUS_TBEMP.equals(fileStatus)) {
                String errorTip = AppFileResManagerHelper.getAppFileStatusErrorTip();
                // The tip is a format with two slots: the file name, then its status description.
                this.addErrorMessage(dataEntity, String.format(errorTip, name, fileStatusDesc));
            }
        }
        // Its boolean result is not used here.
        validateLicense();
    }

    private boolean validateLicense(){
        ExtendedDataEntity[] dataEntities = getDataEntities();
        // Collects the id of each file in array order; AppFileHelper maps these ids to the person
        // ids passed to the certificate check.
        List<Long> appFileIds = Arrays.stream(dataEntities)
                .map(ExtendedDataEntity::getDataEntity)
                .map(appFile -> {
                    Long id = appFile.getLong("id");
                    return id;
                })
                .collect(Collectors.toList());
        List<Long> pids = AppFileHelper.getAppFilePid(appFileIds);
        Map<String, Object> resultMap = TSIRMCertCommonHelper.verifyCertByPid("2+TXFE9NU13A","tsirm_appfile_view",pids);
        // Only a FAIL state is examined; any other state falls through to return true.
        if ("FAIL".equals(resultMap.get("STATE").toString())) {
            Map<String, String> data = (Map<String, String>) resultMap.get("DATA");
            String message = data.get("infoType");
            // A FORBIDDEN info type ends the check with nothing logged.
            if ("FORBIDDEN".equals(message)){
                return true;
            }
            List<Long> nexistids = (List<Long>) resultMap.get("NEXISTID");
            List<Long> exceptids = (List<Long>) resultMap.get("EXCEPTID");
            // Ids from the non-existing and exception lists are merged; either list may be absent
            // or empty.
            List<Long> resultList = new ArrayList<>(16);
            if (nexistids !=null && !nexistids.isEmpty()){
                resultList.addAll(nexistids);
            }
            if (exceptids !=null && !exceptids.isEmpty()){
                resultList.addAll(exceptids);
            }
            Map<Long, DynamicObject> personByPids = TSIRMCertCommonHelper.getPersonByPids(resultList);
            StringBuilder sbd = new StringBuilder();
            for (Map.Entry<Long, DynamicObject> dynamicObjectEntry : personByPids.entrySet()) {
                DynamicObject person = dynamicObjectEntry.getValue();
                sbd.append(person.getString("name"));
                sbd.append("、");
            }
            // Drops the trailing separator, so "A、B、" becomes "A、B"; with no names the prefix is
            // empty.
            String nameTips = sbd.length() > 0 ? sbd.substring(0, sbd.length()-1) : "";
            LOG.error(nameTips + ResManager.loadKDString("许可校验异常，无法执行该操作，请联系系统管理员确认许可信息。", "AppArchiveValidator_0", "tsc-tsirm-opplugin", new Object[0]));
        }
        // Every path returns true.
        return true;
    }
}
