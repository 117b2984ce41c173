/*
 * Runs the hire save uniqueness check for the whole batch at once. Application file ids, together
 * with the hire ids that are non-null and positive, go to the hire approval service in one call.
 * Each entity whose appfile id is in the result's fail set then gets one fatal message per listed
 * reason.
 */
package kd.tsc.tsirm.opplugin.web.validator.hire;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.tsc.tsirm.business.domain.hire.approval.HireApprovalService;
import kd.tsc.tsirm.common.dto.hire.HireVerifyResult;

/**
 * @description 唯一性校验 保存 校验
 */

public class HireApprovalDuplicateValidator extends HRDataBaseValidator {

    @Override
    public void validate() {
        super.validate();
        handle();
    }

    private void handle() {
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        // 档案Id
        int length = dataEntities.length;
        List<Long> appFileIdList = new ArrayList<>(length);
        // 入职Id
        List<Long> hireIdList = new ArrayList<>(length);

        for (ExtendedDataEntity dataEntity : dataEntities) {
            // A record without an appfile is left to the file status validator, which reports it.
            if (dataEntity.getDataEntity().getDynamicObject("appfile") == null) {
                continue;
            }
            // 档案Id
            appFileIdList.add(dataEntity.getDataEntity().getDynamicObject("appfile").getLong("id"));
            // 入职Id
            Long pkValue = dataEntity.getDataEntity().getLong("id");
            // Ids of zero or below are not passed on. For example, a record with id 0 and appfile
            // 7 adds only 7 to the file list.
            if (pkValue != null && pkValue > 0L) {
                hireIdList.add(pkValue);
            }

        }
        // 业务校验
        HireVerifyResult hireVerifyResult = HireApprovalService.verifyHireSave(appFileIdList, hireIdList);
        for (ExtendedDataEntity dataEntity : dataEntities) {
            // 提示应聘信息校验
            addHireErrorMessage(dataEntity, hireVerifyResult);
        }

    }

    private void addHireErrorMessage(ExtendedDataEntity dataEntity, HireVerifyResult verifyResult) {

        // The appfile is read here through getValue on the extended entity, and a null again means
        // no message.
        DynamicObject appFileDyn = (DynamicObject) dataEntity.getValue("appfile");
        if (appFileDyn == null) {
            return;
        }
        Long appFileId = appFileDyn.getLong("id");
        // Messages are matched by appfile id, so two entities that share one file both receive the
        // same reasons.
        if (verifyResult.getFailAppFileId().contains(appFileId)) {
            List<String> failReasons = verifyResult.getFailReason().get(appFileId);

            for (String failReason : failReasons
            ) {
                addFatalErrorMessage(dataEntity, failReason);
            }
        }

    }


}
