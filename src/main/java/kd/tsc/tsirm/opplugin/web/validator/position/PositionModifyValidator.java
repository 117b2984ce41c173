/*
 * Allows modifying a recruitment position only when its positionstatus is A or C, which the error
 * message names as recruiting or paused. For such a position it loads every position bill linked
 * to the position id and rejects the record if any bill has datastatus 2. Records with other
 * statuses get a fatal error and no bill lookup.
 */
package kd.tsc.tsirm.opplugin.web.validator.position;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.tsc.tsirm.business.domain.position.service.PositionBillDataHelper;

public class PositionModifyValidator extends HRDataBaseValidator {
    @Override
    public void validate() {
        super.validate();
        // 获取操作的数据信息
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject position = dataEntity.getDataEntity();
            String positionStatus = position.getString("positionstatus");
            if(!HRStringUtils.equals(positionStatus,"A") && !HRStringUtils.equals(positionStatus,"C")){
                this.addFatalErrorMessage(dataEntity, ResManager.loadKDString("请选择状态为“招聘中/已暂停”的招聘职位进行修改。",
                        "PositionModifyValidator_0","tsc-tsirm-opplugin", new Object[0]));
            }else {
                Long positionId = position.getLong("id");
                DynamicObject[] positionBills = PositionBillDataHelper.getPositionBillByPositionId(positionId);
                // One bill with datastatus 2 is enough to reject the record. Only the first such
                // bill's billno is read and passed to String.format with the message.
                List<DynamicObject> positionBillList = Arrays.stream(positionBills).filter(positionBill -> HRStringUtils.equals(positionBill.getString("datastatus"),"2")).collect(Collectors.toList());
                if(positionBillList.size() > 0){
                    String billno = positionBillList.get(0).getString("billno");
                    this.addFatalErrorMessage(dataEntity, String.format(Locale.ROOT,
                            ResManager.loadKDString("请选择招聘职位状态为“草稿/招聘中/已暂停”，审批状态为“审批通过/审批不通过/免审批/已废弃”的招聘职位进行修改。",
                            "PositionModifyValidator_1", "tsc-tsirm-opplugin", new Object[0]),billno));
                }
            }
        }


    }
}
