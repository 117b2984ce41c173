/*
 * Rejects deletion of advert approval bills whose stored billstatus is not "A". The ids of all
 * submitted bills are collected and loaded in one batch through getDbDataEntities. The result is
 * keyed by id, and each submitted bill is then judged by its database copy rather than by its
 * submitted values. The error text is the localized tip formatted with the description of the
 * stored status.
 */
package kd.tsc.tsirm.opplugin.web.validator.advert;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.tsc.tsirm.business.domain.advert.service.AdvertApprovalDataHelper;
import kd.tsc.tsirm.common.enums.advert.AdvertApprovalStateEnum;

/**
 * 广告申请单删除校验
 */
public class AdvertApprovalOpValidator extends HRDataBaseValidator {


    /**
     * 校验规则：
     * 1. 删除的只能是暂存状态的单据
     */
    @Override
    public void validate() {

        super.validate();
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        DynamicObject[] dynamicObjects = this.getDbDataEntities(dataEntities);
        // Builds an id lookup so the loop below needs no further queries; Collectors.toMap throws
        // IllegalStateException if two loaded rows share an id.
        Map<Long, DynamicObject> advertApprovalMap = Arrays.stream(dynamicObjects).collect(Collectors.toMap(dy->dy.getLong("id"), dy->dy));
        for (ExtendedDataEntity dataEntity : dataEntities){
            // 待校验单据
            DynamicObject validateDataEntity = dataEntity.getDataEntity();
            long id = validateDataEntity.getLong("id");
            // 查库后的单据
            DynamicObject dbObj = advertApprovalMap.get(id);
            // 数据库 单据状态
            String approvalStatus = dbObj.getString("billstatus");
            // The status comes from the database copy, so a stale status held in the submitted
            // bill cannot pass the check.
            if (!HRStringUtils.equals("A",approvalStatus)){
                addErrorMessage(dataEntity, String.format(Locale.ROOT,
                        ResManager.loadKDString("请选择状态为“暂存”的广告申请单进行删除。",
                                "AdvertApprovalOpValidator_1", "tsc-tsirm-opplugin", new Object[0]),
                        AdvertApprovalStateEnum.getDesc(dbObj.getString("billstatus"))));
            }
        }
    }

    /**
     * 查询待校验单据的库中数据
     * @param dataEntities 待校验单据
     * @return 查库后的单据
     */
    public DynamicObject[] getDbDataEntities(ExtendedDataEntity[] dataEntities){
        // Pre-sized to the batch; ids keep the order of dataEntities, and loadApprovalData
        // receives the whole list in one call.
        List<Long> approvalIds = new ArrayList<>(dataEntities.length);
        for (int i = 0; i < dataEntities.length; i++) {
            approvalIds.add(dataEntities[i].getDataEntity().getLong("id"));
        }
        return AdvertApprovalDataHelper.getInstance().loadApprovalData(approvalIds);
    }
}
