/*
 * Takes standard resumes off the blacklist. For each selected record it reads the resume id from
 * objid and asks the blacklist resume status service to recover it. The recovery sets an effecting
 * data status and clears the blacklist reason, time and add source.
 */
package kd.tsc.tsirm.opplugin.web.op.stdrsm;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Maps;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.tsc.tsirm.business.domain.stdrsm.enums.ModelType;
import kd.tsc.tsirm.business.domain.stdrsm.factory.RsmPrototypeFactory;
import kd.tsc.tsirm.business.domain.stdrsm.service.stdrsm.ResumeStatusService;
import kd.tsc.tsrbd.common.enums.ResumeHisDataStatusEnum;

public class BlackListRecoverOp extends HRDataBaseOp {

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        DynamicObject[] entities = args.getDataEntities();
        Map<String, Object> effectField = Maps.newHashMapWithExpectedSize(3);
        // 取消数据状态为黑名单
        effectField.put("datastatus", ResumeHisDataStatusEnum.EFFECTING.getStatus());
        // A single space blanks the text fields and null clears the time. The same map is reused
        // unchanged for every record.
        effectField.put("blareason", " ");
        effectField.put("blatime", null);
        effectField.put("addsource", " ");
        ResumeStatusService service = RsmPrototypeFactory.getResumeStatusService(ModelType.MAIN_RSM_BLACK_LIST);
        // The service works against the tsirm_stdrsm entity and must be set before any recover
        // call.
        service.setEntryNumber("tsirm_stdrsm");
        for (DynamicObject dy : entities) {
            // Each record is recovered with its own call on a one-element immutable list, not one
            // batch call for all records.
            service.batchRecoverResumeStatus(ImmutableList.of(dy.getLong("objid")), effectField);
        }
    }
}
