/*
 * Checks that the application file behind each hire approval record is in a state that allows the
 * current operation. Records are reloaded by id from the hire approval entity, and the id-to-index
 * map built first lets each loaded object put its error on the matching entity in the request.
 * When nothing loads and only one entity was passed, that entity's own data is checked instead. A
 * missing appfile or a failed status check adds an error, and an unknown operation key stops the
 * run after one error.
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
import kd.bos.entity.validate.ErrorLevel;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.tsc.tsirm.business.domain.hire.approval.HireApprovalService;
import kd.tsc.tsirm.business.domain.hire.approval.common.HireCommonKDStringHelper;
import kd.tsc.tsirm.common.enums.hire.HireOpEnum;
import kd.tsc.tsrbd.business.domain.common.service.ServiceHelperCache;

/**
 * @description  人才列表入职申请
 */
public class HireApprovalAFStasValidator extends HRDataBaseValidator {

    /**
     * Maps each entity's id to its position in getDataEntities(), rebuilt on every validate call;
     * when ids repeat, the last position wins.
     */
    private Map<Long,Integer> idAndDataEntityIndex;

    @Override
    public void validate() {
        super.validate();

        ExtendedDataEntity[] dataEntities = getDataEntities();
        idAndDataEntityIndex = Maps.newHashMapWithExpectedSize(dataEntities.length);
        // 缓存id与数据下标
        for(int i = 0 ; i < dataEntities.length ; i++ ){
            ExtendedDataEntity dataEntity = dataEntities[i];
            idAndDataEntityIndex.put(dataEntity.getDataEntity().getLong("id"),i);
        }
        Set<Long> idList = Arrays.stream(dataEntities).map(data -> data.getDataEntity().getLong("id")).collect(Collectors.toSet());
        DynamicObject[] hireData = ServiceHelperCache.getHrBaseServiceHelper("tsirm_hireapprovalsg").loadDynamicObjectArray(idList.toArray());
        //取不到时，直接取传递过来的参数
         if(hireData.length == 0 && dataEntities.length == 1){
            hireData = new DynamicObject[]{dataEntities[0].getDataEntity()};
        }
        for (DynamicObject dyn: Arrays.asList(hireData)
             ) {
            HireOpEnum anEnum = HireOpEnum.getEnum(this.getOperateKey());
            // The enum lookup depends only on the operation key. On a miss, the error goes on the
            // first entity and no further record is checked.
            if(anEnum == null){
                // 操作不找到对应的选项,抛出系统错误
                addMessage(dataEntities[0], String.format(HireCommonKDStringHelper.opNameNotExistStr()), ErrorLevel.Error);
                return;
            }
            String opName = anEnum.getText().loadKDString();
            DynamicObject appFileDy = dyn.getDynamicObject("appfile");
            if(appFileDy == null){
                // The loaded object's id finds the entity's array index, so the message lands on
                // the entity that was passed in, not on the reloaded copy.
                addMessage(dataEntities[idAndDataEntityIndex.get(dyn.get("id"))], String.format(HireCommonKDStringHelper.appFileStatusError()), ErrorLevel.Error);
                continue;
            }
            // 校验人员档案状态
            boolean editShow = HireApprovalService.checkAppFileStatusOfPro(Collections.singletonList(appFileDy.getLong("id")));
            if(!editShow){
                addFatalErrorMessage(dataEntities[idAndDataEntityIndex.get(dyn.get("id"))],String.format(HireCommonKDStringHelper.AppfileStatusStrOfPro(),opName));
            }
        }

    }
}
