/*
 * Marks standard resumes as deleted by reading a comma-separated list of resume ids from the
 * operation option variable stdrsm, not from the selected entities. It passes the ids to the
 * delete-model status service with a deleted data status in one call.
 */
package kd.tsc.tsirm.opplugin.web.op.stdrsm;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.tsc.tsirm.business.domain.stdrsm.enums.ModelType;
import kd.tsc.tsirm.business.domain.stdrsm.factory.RsmPrototypeFactory;
import kd.tsc.tsirm.business.domain.stdrsm.service.stdrsm.ResumeStatusService;
import kd.tsc.tsrbd.common.enums.ResumeHisDataStatusEnum;

public class StdRsmDeleteOp extends HRDataBaseOp {

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        // 标准简历删除事务操作
        ResumeStatusService service = RsmPrototypeFactory.getResumeStatusService(ModelType.MAIN_RSM_DELETE);
        service.setEntryNumber("tsirm_stdrsm");
        Map<String, Object> effectField = Maps.newHashMapWithExpectedSize(3);
        effectField.put("datastatus", ResumeHisDataStatusEnum.DELETED.getStatus());
        String stdRsmIds = getOption().getVariableValue("stdrsm");
        // Example: "101,102" becomes [101, 102]. A blank part or spaces around a comma make
        // Long.valueOf throw NumberFormatException.
        String[] split = stdRsmIds.split(",");
        List<Long> rsmList = Lists.newArrayListWithCapacity(split.length);
        for (String str : split) {
            rsmList.add(Long.valueOf(str));
        }
        // All ids are changed in one batch call, after every id has been parsed.
        service.batchChangeResumeStatus(rsmList, effectField);

    }
}
