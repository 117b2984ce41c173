/*
 * Blocks the current operation on hire approval records whose application file is blacklisted, and
 * checks nothing when the operation key has no matching enum. Records are reloaded by id from the
 * hire approval entity. When nothing loads and one entity was passed, that entity's own data is
 * used instead. The id-to-index map routes each loaded record's error back to its entity. Each
 * appfile is sent to the blacklist service separately, and a true flag adds a fatal message with
 * the person's name and the operation name.
 */
package kd.tsc.tsirm.opplugin.web.validator.hire;

import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.tsc.tsirm.business.domain.hire.approval.HireApprovalService;
import kd.tsc.tsirm.business.domain.hire.approval.common.HireCommonKDStringHelper;
import kd.tsc.tsirm.common.enums.hire.HireOpEnum;
import kd.tsc.tsrbd.business.domain.common.service.ServiceHelperCache;

/**
 * @description 入职单人员黑名单校验
 */
public class HireApprovalBlackListValidator extends HRDataBaseValidator {

    /**
     * Entity id to array position, filled anew on each validate call so each loaded object can
     * find the entity to flag.
     */
    private Map<Long,Integer> idAndDataEntityIndex;

    @Override
    public void validate() {
        super.validate();
        HireOpEnum anEnum = HireOpEnum.getEnum(this.getOperateKey());
        if(anEnum == null){
            return;
        }
        ExtendedDataEntity[] dataEntities = getDataEntities();
        idAndDataEntityIndex = Maps.newHashMapWithExpectedSize(dataEntities.length);
        for(int i = 0 ; i < dataEntities.length ; i++ ){
            ExtendedDataEntity dataEntity = dataEntities[i];
            idAndDataEntityIndex.put(dataEntity.getDataEntity().getLong("id"),i);
        }
        Set<Long> idList = Arrays.stream(dataEntities).map(data -> data.getDataEntity().getLong("id")).collect(Collectors.toSet());
        DynamicObject[] hireData = ServiceHelperCache.getHrBaseServiceHelper("tsirm_hireapprovalsg").loadDynamicObjectArray(idList.toArray());
        // With one entity and no stored record, that entity is checked as passed in; with several
        // entities, an empty load checks none of them.
        if(hireData.length == 0 && dataEntities.length == 1){
            hireData = new DynamicObject[]{dataEntities[0].getDataEntity()};
        }
        for (DynamicObject dyn: Arrays.asList(hireData)
                ) {
            String opName = anEnum.getText().loadKDString();
            // A record without an appfile is left to the entry-status validator, which reports it.
            DynamicObject appFileDy = dyn.getDynamicObject("appfile");
            if(appFileDy == null){
                continue;
            }
            // 获取人员姓名与档案Id
            String name = appFileDy.getString("name");
            Long appFileId = appFileDy.getLong("id");
            Map<Long, Boolean> longBooleanMap = HireApprovalService.checkBlackList(Collections.singletonList(appFileId));
            // A null map or a missing flag means not blacklisted.
            if(longBooleanMap != null && longBooleanMap.get(appFileId) != null &&  longBooleanMap.get(appFileId)){
                addFatalErrorMessage(dataEntities[idAndDataEntityIndex.get(dyn.get("id"))],String.format(HireCommonKDStringHelper.AppfileBlackListStr(),name, opName));
            }
        }

    }
}
