/*
 * Checks hire approval submissions as one batch. It gathers the app file id of every data entity
 * and verifies the whole list with a single service call. It then matches the result back to each
 * entity and attaches that entity's reasons as fatal errors. Errors from base validation do not
 * stop the batch check.
 */
package kd.tsc.tsirm.opplugin.web.validator.hire;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.tsc.tsirm.business.domain.hire.approval.HireApprovalService;
import kd.tsc.tsirm.common.dto.hire.HireVerifyResult;

/**
 * 批量校验
 *
 */
public class HireApprovalSubmitValidator extends HRDataBaseValidator {

    @Override
    public void validate() {
        super.validate();
        handleSubmit();
    }

    /**
     * 提交校验
     */
    private void handleSubmit() {

        ExtendedDataEntity[] dataEntities = getDataEntities();
        // 应聘档案id
        List<Long> appFileIdList =
            Arrays.stream(dataEntities).map(dataEntity -> dataEntity.getDataEntity().getDynamicObject("appfile").getLong("id"))
                .collect(Collectors.toList());

        // 提交列表批量校验
        HireVerifyResult hireVerifyResult = HireApprovalService.verifySubmitList(appFileIdList);
        // 添加错误提示
        for (ExtendedDataEntity dataEntity : dataEntities) {
            addHireErrorMessage(dataEntity, hireVerifyResult);
        }
    }

    private void addHireErrorMessage(ExtendedDataEntity dataEntity, HireVerifyResult verifyResult) {
        DynamicObject appFileDyn = (DynamicObject)dataEntity.getValue("appfile");
        Long appFileId = appFileDyn.getLong("id");
        // 失败id包含当前
        if (verifyResult.getFailAppFileId().contains(appFileId)) {
            List<String> failReasons = verifyResult.getFailReason().get(appFileId);

            for (String failReason : failReasons) {
                addFatalErrorMessage(dataEntity, failReason);
            }
        }
    }
}
