/*
 * Checks position records before they are saved, first running the base validator for each data
 * entity. It flags a job-level or job-grade range where only one of its two bounds is set. It then
 * collects required-field messages for sex, minimum education, age and work experience, skipping
 * each one whose matching limit flag is set. Every failure is added as a fatal error on the entity
 * being checked, so one entity can carry several messages.
 */
package kd.tsc.tsirm.opplugin.web.validator.position;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.business.history.util.HistoryEntityUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;

/**
 * @Description: 岗位新增/修改校验器
 */
@Deprecated
public class PositionValidator extends HRDataBaseValidator {
    @Override
    public void validate() {
        super.validate();
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject dyn = dataEntity.getDataEntity();

            // 职级、职等上下限校验
            jobRangeFieldCheck(dataEntity, "lowjoblevel", "highjoblevel", ResManager.loadKDString("请按要求填写“职级范围”。", "PositionValidator_5", "tsc-tsirm-opplugin", new Object[0]));
            // The two range checks are independent, so an entity with both ranges half-filled
            // receives two separate fatal messages.
            jobRangeFieldCheck(dataEntity, "lowjobgrade", "highjobgrade", ResManager.loadKDString("请按要求填写“职等范围”。", "PositionValidator_6", "tsc-tsirm-opplugin", new Object[0]));

            // 必填校验
            List<String> strings = mustInputCheck(dyn);
            for (String string : strings) {
                this.addFatalErrorMessage(dataEntity, string);
            }
        }
    }

    /**
     * 必填校验
     */
    private List<String> mustInputCheck(DynamicObject dyn) {
        // Messages are only collected here, and validate attaches them to the entity; at most four
        // can be added, one per rule.
        List<String> errorMessageList = Lists.newArrayListWithExpectedSize(16);

        //性别
        String sex = dyn.getString("sex");
        boolean issexlimit = dyn.getBoolean("issexlimit");
        // A value is demanded only while the limit flag is false: issexlimit false with an empty
        // sex adds the message, while issexlimit true skips the check whatever sex holds.
        if (!issexlimit && HRStringUtils.isEmpty(sex)) {
            String message = ResManager.loadKDString("请按要求填写性别", "PositionValidator_1", "tsc-tsirm-opplugin", new Object[0]);
            errorMessageList.add(message);
        }
        //学历-最低学历要求
        Long education = HistoryEntityUtils.getDynamicObjectFieldId(dyn, "education");
        boolean isedulimit = dyn.getBoolean("isedulimit");
        // A referenced education id of 0 is treated as nothing selected.
        if (!isedulimit && education.equals(0l)) {
            String message = ResManager.loadKDString("请选择最低学历要求。", "PositionValidator_2", "tsc-tsirm-opplugin", new Object[0]);
            errorMessageList.add(message);
        }
        //年龄要求
        int agedown = dyn.getInt("agedown");
        int ageup = dyn.getInt("ageup");
        boolean isagelimit = dyn.getBoolean("isagelimit");
        // The rule fails only when both bounds are zero, so agedown 18 with ageup 0 passes and a
        // single bound counts as filled.
        if (!isagelimit && ageup == 0 && agedown == 0) {
            String message = ResManager.loadKDString("请填写年龄要求。", "PositionValidator_3", "tsc-tsirm-opplugin", new Object[0]);
            errorMessageList.add(message);
        }
        //工作年限要求
        int workexpdown = dyn.getInt("workexpdown");
        int workexpup = dyn.getInt("workexpup");
        boolean isworkexplimit = dyn.getBoolean("isworkexplimit");
        // The same rule applies to work experience: one non-zero bound is enough.
        if (!isworkexplimit && workexpdown == 0 && workexpup == 0) {
            String message = ResManager.loadKDString("请填写工作年限要求。", "PositionValidator_4", "tsc-tsirm-opplugin", new Object[0]);
            errorMessageList.add(message);
        }
        return errorMessageList;
    }

    /**
     * 上下限两个字段，一个填了，一个必须填
     */
    private void jobRangeFieldCheck(ExtendedDataEntity dataEntity, String rangeUpFields, String rangeDownFields, String description) {
        DynamicObject rangeUp = dataEntity.getDataEntity().getDynamicObject(rangeUpFields);
        DynamicObject rangeDown = dataEntity.getDataEntity().getDynamicObject(rangeDownFields);
        boolean rangeUpBool = (rangeUp != null);
        boolean rangeDownBool = (rangeDown != null);
        // Exclusive-or rejects only the half-filled case: both references null or both set passes,
        // while exactly one set adds the fatal message.
        if (rangeUpBool ^ rangeDownBool) {
            this.addFatalErrorMessage(dataEntity, description);
        }
    }
}
