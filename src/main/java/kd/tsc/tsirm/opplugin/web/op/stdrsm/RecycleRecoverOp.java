/*
 * Restores resumes from the recycle bin by splitting the selected ids into two groups. Ids that
 * the blacklist helper reports are recovered with a black list status, and all other ids with an
 * effecting status. Both groups go through the same delete-model status service, which is set up
 * for the standard resume entity with the education experience entry passed as its duplicate
 * entry.
 */
package kd.tsc.tsirm.opplugin.web.op.stdrsm;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.tsc.tsirm.business.domain.stdrsm.enums.ModelType;
import kd.tsc.tsirm.business.domain.stdrsm.factory.RsmPrototypeFactory;
import kd.tsc.tsirm.business.domain.stdrsm.helper.BlacklistDataHelper;
import kd.tsc.tsirm.business.domain.stdrsm.service.stdrsm.ResumeStatusService;
import kd.tsc.tsrbd.common.enums.ResumeHisDataStatusEnum;

public class RecycleRecoverOp extends HRDataBaseOp {

    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        super.onAddValidators(args);
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        // The cancel flag is set first, so the platform skips its own handling of the operation.
        // The data changes come only from the service calls below.
        args.setCancelOperation(true);
        DynamicObject[] entities = args.getDataEntities();
        List<Long> idList = Arrays.stream(entities).map(dy -> dy.getLong("id")).collect(Collectors.toList());
        ResumeStatusService service = RsmPrototypeFactory.getResumeStatusService(ModelType.MAIN_RSM_DELETE);
        service.setEntryNumber("tsirm_stdrsm");
        service.setDuplicates(new String[]{"tsirm_stdeduexp"});
        // 获取需要恢复为黑名单的数据
        List<Long> blackListDys = BlacklistDataHelper.getBlackListDys(idList);
        // Example: selected ids 1, 2 and 3 with helper result [2] recover id 2 as black list, then
        // ids 1 and 3 as effecting.
        if (!blackListDys.isEmpty()) {
            Map<String, Object> blackField = Maps.newHashMapWithExpectedSize(1);
            // 恢复数据为黑名单状态
            blackField.put("datastatus", ResumeHisDataStatusEnum.BLACK_LIST.getStatus());
            service.batchRecoverResumeStatus(blackListDys, blackField);
            // 剩余需要恢复为生效的数据
            Sets.SetView<Long> difference = Sets.difference(new HashSet<>(idList), new HashSet<>(blackListDys));
            if (!difference.isEmpty()) {
                Map<String, Object> effectField = Maps.newHashMapWithExpectedSize(1);
                // 恢复数据为生效状态
                effectField.put("datastatus", ResumeHisDataStatusEnum.EFFECTING.getStatus());
                service.batchRecoverResumeStatus(new ArrayList<>(difference), effectField);
            }
        } else {
            Map<String, Object> effectField = Maps.newHashMapWithExpectedSize(1);
            // 恢复数据为生效状态
            effectField.put("datastatus", ResumeHisDataStatusEnum.EFFECTING.getStatus());
            service.batchRecoverResumeStatus(idList, effectField);
        }
    }
}
