/*
 * Allows the operation only on hire approval records whose linked application file is IN_PROCESS
 * or TBEMP. All entity ids are collected into a set and reloaded in one call from the hire
 * approval entity, then indexed by id. Each entity then looks up its loaded record by bill primary
 * key and reads the file status from its appfile. Any other status adds a fatal message to that
 * entity.
 */
package kd.tsc.tsirm.opplugin.web.validator.hire;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.tsc.tsirm.business.domain.hire.approval.common.HireCommonKDStringHelper;
import kd.tsc.tsirm.common.constants.appfile.AppFileStatusEnum;
import kd.tsc.tsrbd.business.domain.common.service.ServiceHelperCache;

/**
 * @description 校验人员档案状态
 */
public class HireApprovalAppFileStatusValidator extends HRDataBaseValidator {

    @Override
    public void validate() {
        super.validate();
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        validateStatus(dataEntities);
    }

    private void validateStatus(ExtendedDataEntity[] dataEntities) {
        // A null or empty batch returns before any load is made.
        if (dataEntities == null || dataEntities.length <= 0) {
            return;
        }
        //获取入职id
        Set<Long> idSet = new HashSet<>(dataEntities.length);
        for (int i = 0; i < dataEntities.length; i++) {
            ExtendedDataEntity dataEntity = dataEntities[i];
            Long hireId = dataEntity.getDataEntity().getLong("id");
            idSet.add(hireId);
        }
        //加载入职Dy
        DynamicObject[] hireData = ServiceHelperCache.getHrBaseServiceHelper("tsirm_hireapprovalsg").loadDynamicObjectArray(idSet.toArray());
        // The map is keyed by the loaded objects' id field, while the lookup below uses
        // getBillPkId, so the two must carry the same value for a match.
        Map<Long, DynamicObject>  hireIdAndDyMap = Arrays.stream(hireData).collect(Collectors.toMap(keyMapper -> keyMapper.getLong("id"), valueMapper -> valueMapper));
        for (ExtendedDataEntity dataEntity : dataEntities) {
            validateAppFileStatus(dataEntity, hireIdAndDyMap);
        }
    }

    private void validateAppFileStatus(ExtendedDataEntity dataEntity, Map<Long, DynamicObject> hireIdAndDyMap ) {
      //获取Dy
        DynamicObject hireDyo = hireIdAndDyMap.get(dataEntity.getBillPkId());
        //获取档案信息
        String appFileStatusStr = hireDyo.getDynamicObject("appfile").getString("filestatus");
        AppFileStatusEnum appFileStatus = AppFileStatusEnum.getEnum(appFileStatusStr);
        // The check is a whitelist: every status other than IN_PROCESS or TBEMP fails, whatever
        // getEnum returned.
        if (appFileStatus != AppFileStatusEnum.IN_PROCESS && appFileStatus != AppFileStatusEnum.TBEMP) {
            this.addFatalErrorMessage(dataEntity, HireCommonKDStringHelper.getAppFileStatusMsg());
        }
    }

}
