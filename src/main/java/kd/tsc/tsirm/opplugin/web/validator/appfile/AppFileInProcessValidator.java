/*
 * Blocks operations that the current status of an application file does not allow. A static map
 * links each file status to the operation keys it permits. validate looks up each file's status
 * and adds an error when the current operation key is missing from that status's list. Statuses
 * with no entry in the map allow every operation. The message names the file, its status
 * description and a display name for the operation.
 */
package kd.tsc.tsirm.opplugin.web.validator.appfile;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.ErrorLevel;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.tsc.tsirm.business.domain.appfile.AppFileHelper;
import kd.tsc.tsirm.business.domain.appfile.AppFileOpHelper;
import kd.tsc.tsirm.business.domain.appfile.AppFileResManagerHelper;
import kd.tsc.tsirm.common.constants.appfile.AppFileConstants;
import kd.tsc.tsirm.common.constants.appfile.AppFileOperateEnum;

/**
 * @Title AppFileInProcessValidator
 * @description validate the status of appFiles is in process.
 */

public class AppFileInProcessValidator extends HRDataBaseValidator {

    /**
     * Mapped to APP_FILE_STATUS_INVALID below; only printing is allowed.
     */
    private static final List<String> allowPassOpNumber_Changed = ImmutableList.of("printfile");

    /**
     * Mapped to APP_FILE_STATUS_EXPIRED below; only printing is allowed.
     */
    private static final List<String> allowPassOpNumber_EXPIRED = ImmutableList.of("printfile");

    // 已拒绝
    private static final List<String> allowPassOpNumber_Break = ImmutableList.of(
            "lockright","lock","unlockright","unlock","sendmsg","regmark","printfile"
    );

    /**
     * Mapped to APP_FILE_STATUS_EMPED; it holds the same keys as the list for
     * APP_FILE_STATUS_ENDEMP.
     */
    private static final List<String> allowPassOpNumber_Changing = ImmutableList.of(
            "lockright", "lock", "unlockright", "unlock",
            "sendmsg", "regmark", "printfile"
    );

    // 待入职
    private static final List<String> allowPassOpNumber_Wait = ImmutableList.of(
            "changestageright", "changestagestatus",
            "sendmsg", "regmark","lockright","lock","unlockright","unlock","archive","archiveright","printfile"
    );

    // 人才档案
    private static final List<String> allowPassOpNumber_Obsolete = ImmutableList.of(
            "transferposright", "transferpos",
            "sendmsg", "regmark", "printfile"
    );

    // 在招
    private static final List<String> allowPassOpNumber_Process = ImmutableList.of(
            "transferposright", "transferpos",
            "changestageright", "changestagestatus",
            "eliminateright", "eliminate", "lockright", "lock", "unlockright", "unlock", "filter","validateappfile",
            "sendmsg", "regmark", "arrangeaninterview", "hireapproval", "printfile"
    );

    /**
     * Filled once in the static block and only read afterwards.
     */
    private static final Map<String, List<String>> statusToPassOpMap = Maps.newHashMapWithExpectedSize(6);

    static {
        statusToPassOpMap.put(AppFileConstants.APP_FILE_STATUS_INVALID, allowPassOpNumber_Changed);
        statusToPassOpMap.put(AppFileConstants.APP_FILE_STATUS_ENDEMP, allowPassOpNumber_Break);
        statusToPassOpMap.put(AppFileConstants.APP_FILE_STATUS_EMPED, allowPassOpNumber_Changing);
        statusToPassOpMap.put(AppFileConstants.APP_FILE_STATUS_TBEMP, allowPassOpNumber_Wait);
        statusToPassOpMap.put(AppFileConstants.APP_FILE_STATUS_OUT, allowPassOpNumber_Obsolete);
        statusToPassOpMap.put(AppFileConstants.APP_FILE_STATUS_IN, allowPassOpNumber_Process);
        statusToPassOpMap.put(AppFileConstants.APP_FILE_STATUS_EXPIRED, allowPassOpNumber_EXPIRED);
    }

    @Override
    public void validate() {
        // Reverses the shared entity array in place, so files are checked and messages added in
        // reversed order.
        ArrayUtils.reverse(dataEntities);
        String ignoreNumber = getOption().getVariableValue("ignorenumber",null);
        String operateKey = this.getOperateKey();
        // 从前端获取到了参数，说明是在列表操作
        if ("true".equals(ignoreNumber)) {
            // Turns off the bill number prefix on messages added during this run.
            this.setAddBillNoForContent(false);
        }
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject appFile;
            if (dataEntities.length==1){
                // With a single entity, the file is loaded again by primary key rather than taken
                // from the entity, so its status is read fresh.
                appFile = AppFileHelper.queryOne((Long) dataEntity.getBillPkId());
            }else {
                appFile = dataEntity.getDataEntity();
            }

            String fileStatus =  appFile.getString("filestatus");
            List<String> allowedPassOpNumberList = statusToPassOpMap.get(fileStatus);
            // 当前状态不允许操作，则提示，比如在职状态不允许进行更换人岗操作
            if (allowedPassOpNumberList != null && !allowedPassOpNumberList.contains(operateKey)) {
                this.addBreakMessage(appFile, dataEntity);
            }
        }
    }

    private void addBreakMessage(DynamicObject appFile, ExtendedDataEntity dataEntity) {
        String tipFmt = AppFileResManagerHelper.getFileStatusErrorTip();
        String opDes;
        // Uses the operation name directly when it is one of the names in AppFileOperateEnum;
        // otherwise AppFileOpHelper derives a name from the option.
        if (AppFileOperateEnum.getAllOpName().contains(this.getOperationName())) {
            opDes = this.getOperationName();
        } else {
            opDes = AppFileOpHelper.getOpName(getOption(), this);
        }
        // The tip takes three slots in order: file name, status description, operation name.
        String errorTip = String.format(
                tipFmt, appFile.getString("name"), AppFileHelper.getFileStatusDesc(appFile), opDes);
        // Added at error level under the "notInProcess" key.
        this.addMessage(dataEntity, "notInProcess", errorTip, ErrorLevel.Error);
    }

}
