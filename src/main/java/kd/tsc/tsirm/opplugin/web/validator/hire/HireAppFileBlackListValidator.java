/*
 * Blocks the current hire operation for any record whose linked application file is blacklisted.
 * The operation key is first mapped to an operation enum, and a key with no enum entry skips the
 * whole check. For each entity, the appfile id is sent to the blacklist service on its own. A true
 * flag adds a fatal message that names the person and the operation.
 */
package kd.tsc.tsirm.opplugin.web.validator.hire;

import java.util.Collections;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.tsc.tsirm.business.domain.hire.approval.HireApprovalService;
import kd.tsc.tsirm.business.domain.hire.approval.common.HireCommonKDStringHelper;
import kd.tsc.tsirm.common.enums.hire.HireOpEnum;

/**
 * @description
 * 拉黑校验
 */
public class HireAppFileBlackListValidator extends HRDataBaseValidator {

    @Override
    public void validate() {
        super.validate();
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        HireOpEnum anEnum = HireOpEnum.getEnum(this.getOperateKey());
        if(anEnum == null){
            return;
        }
        // The localized operation name is loaded once and reused in every message below.
        String opName = anEnum.getText().loadKDString();
        for (ExtendedDataEntity extendedDataEntity : dataEntities) {
            DynamicObject dataEntity = extendedDataEntity.getDataEntity();
            // A record without an appfile has nothing to check here; the file status validator
            // reports it.
            DynamicObject appFileDy = dataEntity.getDynamicObject("appfile");
            if(appFileDy == null){
                continue;
            }
            Long appFileId = appFileDy.getLong("id");
            // 校验人员黑名单
            Map<Long, Boolean> longBooleanMap = HireApprovalService.checkBlackList(Collections.singletonList(appFileId));
            // A null map and a missing entry both count as not blacklisted; only a stored true
            // adds the error.
            if(longBooleanMap != null && longBooleanMap.get(appFileId) != null && longBooleanMap.get(appFileId)){
                addFatalErrorMessage(extendedDataEntity,String.format(HireCommonKDStringHelper
                        .AppfileBlackListStr(),appFileDy.getString("name"),opName));
            }
        }
    }
}
