/*
 * Lets the operation proceed only when the stored hire approval record has bill status C, E or G.
 * The ids of all passed entities are gathered into a set, loaded together from the hire approval
 * entity and mapped by id. Each entity's loaded record is then found by bill primary key and its
 * billstatus compared. Any other value, including null, adds a fatal message.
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
import kd.tsc.tsrbd.business.domain.common.service.ServiceHelperCache;

/**
 * @description 入职单据状态校验，仅允许C、E、G状态
 */
public class HireApprovalBillStatusValidator extends HRDataBaseValidator {

    @Override
    public void validate() {
        super.validate();
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        validateStatus(dataEntities);

    }


    private void validateStatus(ExtendedDataEntity[] dataEntities) {
        // Null or empty input adds no message and makes no load.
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
         // Keys come from the loaded objects, so the map holds only records that exist in storage.
         Map<Long, DynamicObject>  hireIdAndDyMap = Arrays.stream(hireData).collect(Collectors.toMap(keyMapper -> keyMapper.getLong("id"), valueMapper -> valueMapper));
        for (ExtendedDataEntity dataEntity : dataEntities) {
             validateBillStatus(dataEntity, hireIdAndDyMap);
        }
    }

    private void validateBillStatus(ExtendedDataEntity dataEntity, Map<Long, DynamicObject> hireIdAndDyMap) {
        //获取Dy
        DynamicObject hireDyo = hireIdAndDyMap.get(dataEntity.getBillPkId());
        //获取入职表的单据状态
        String billStatus = hireDyo.getString("billstatus");
        // Example: status "B" fails all three equals checks and is rejected, while "E" matches the
        // second check and passes.
        if (!"C".equals(billStatus) && !"E".equals(billStatus) && !"G".equals(billStatus)) {
            this.addFatalErrorMessage(dataEntity, HireCommonKDStringHelper.getHireBillStatusMsg());
        }
    }
}
