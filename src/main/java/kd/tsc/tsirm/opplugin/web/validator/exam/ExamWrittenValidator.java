/*
 * Rejects each selected written-exam record that the exam service reports as deleted. It gathers
 * every bill primary key, asks for a deletion flag per key in one batch call, then attaches a
 * fatal data-not-found message to each entity whose flag is true.
 */
package kd.tsc.tsirm.opplugin.web.validator.exam;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.Map;

import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.tsc.tsirm.business.domain.exam.service.ExamKDStringService;
import kd.tsc.tsirm.business.domain.exam.service.ExamWrittenOpService;

/**
 * 笔试Validator
 */
public class ExamWrittenValidator extends HRDataBaseValidator {

    @Override
    public void validate() {
        super.validate();
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        List<Long> pkIds = Lists.newArrayListWithExpectedSize(dataEntities.length);
        for (ExtendedDataEntity dataEntity : dataEntities) {
            pkIds.add((Long) dataEntity.getBillPkId());
        }
        //校验是否存在被删除的数据
        Map<Long, Boolean> pkIdsAndIsDelete = ExamWrittenOpService.verifyIsDeleteData(pkIds);
        for (ExtendedDataEntity dataEntity : this.getDataEntities()) {
            Boolean isDelete = pkIdsAndIsDelete.get(dataEntity.getBillPkId());
            // A key missing from the returned map yields null and counts as not deleted, so only
            // an explicit true blocks the record.
            if (isDelete != null && isDelete) {
                this.addFatalErrorMessage(dataEntity, ExamKDStringService.getDataNotFoundMsg());
            }
        }
    }
}
