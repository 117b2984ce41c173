/*
 * Checks recruitment positions before commit. After the base validator runs, each record is
 * checked for its status (only when the operationValue variable is present), its work-experience
 * and age ranges, and its head count. Status and head-count failures are fatal, while range
 * failures are added at Error level, so one record can collect several messages.
 */
package kd.tsc.tsirm.opplugin.web.validator.position;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.ErrorLevel;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;

public class PositionCommitValidator extends HRDataBaseValidator {
    @Override
    public void validate() {
        // 操作主校验
        super.validate();
        // 获取操作的数据信息
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        // 遍历数据进行校验
        for (ExtendedDataEntity dataEntity : dataEntities) {
            String positionStatus = dataEntity.getDataEntity().getString("positionstatus");
            // The status rule applies only when the operation option defines operationValue.
            // Without that variable, any positionstatus passes this step.
            if(!"B".equals(positionStatus) && this.getOption().containsVariable("operationValue")){
                this.addFatalErrorMessage(dataEntity, ResManager.loadKDString("仅必填字段录入完善，且有新增或者修改字段未提交的，\"草稿\"、\"招聘中\"、\"已暂停\"职位，可以提交并生效",
                        "PositionCommitValidator_3","tsc-tsirm-opplugin", new Object[0]));
            }
            validRangeField(dataEntity, "workexpup", "workexpdown", "isworkexplimit",
                    ResManager.loadKDString("请按要求填写“工作年限区间”。", "PositionCommitValidator_13", "tsc-tsirm-opplugin", new Object[0]));
            validRangeField(dataEntity, "ageup", "agedown", "isagelimit",
                    ResManager.loadKDString("请按要求填写“年龄区间”。", "PositionCommitValidator_14", "tsc-tsirm-opplugin", new Object[0]));
            // Head count is checked only when isrecnumlimit is false, and it must then lie in
            // 1..10000: 0 or 10001 fails, 10000 passes.
            long recruitNum = dataEntity.getDataEntity().getLong("recruitnum");
            boolean isRecruitNumLimit = dataEntity.getDataEntity().getBoolean("isrecnumlimit");
            if(!isRecruitNumLimit){
                if(recruitNum <= 0 || recruitNum > 10000){
                    this.addFatalErrorMessage(dataEntity, ResManager.loadKDString("请按要求填写“招聘人数”。", "PositionCommitValidator_15", "tsc-tsirm-opplugin", new Object[0]));
                }
            }
        }
    }

    /**
     * Returns without checking when the limit flag is set. Otherwise it reads both bounds as longs
     * and adds the given message when validRangeCheck reports a bad range.
     */
    private void validRangeField(ExtendedDataEntity dataEntity, String rangeUpFields, String rangeDownFields,String limitField, String description){
        long rangeUp = dataEntity.getDataEntity().getLong(rangeUpFields);
        long rangeDown = dataEntity.getDataEntity().getLong(rangeDownFields);
        boolean isRangeLimit = dataEntity.getDataEntity().getBoolean(limitField);
        if(isRangeLimit) {
            return;
        }
        if(validRangeCheck(rangeUp, rangeDown)){
            this.addMessage(dataEntity, description, ErrorLevel.Error);
        }
    }

    private boolean validRangeCheck(long rangeUp, long rangeDown){
        // Fails only when the lower bound exceeds a nonzero upper bound. For example, up 5 with
        // down 8 fails, up 8 with down 5 passes, and up 0 with down 8 passes.
        return rangeDown > rangeUp && rangeUp != 0;
    }
}
