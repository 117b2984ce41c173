/*
 * Puts standard resumes on the blacklist. For each selected record it copies the reason, creation
 * time and add source into a field map that also carries a black list data status. It then passes
 * the resume id from objid to the status service.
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

public class BlackListSaveOp extends HRDataBaseOp {

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        DynamicObject[] entities = args.getDataEntities();
        Map<String, Object> effectField = Maps.newHashMapWithExpectedSize(3);
        effectField.put("datastatus", ResumeHisDataStatusEnum.BLACK_LIST.getStatus());
        ResumeStatusService service = RsmPrototypeFactory.getResumeStatusService(ModelType.MAIN_RSM_BLACK_LIST);
        service.setEntryNumber("tsirm_stdrsm");
        for (DynamicObject dy : entities) {
            // The shared map is overwritten with this record's three values before each call, so
            // no value carries over from the previous record.
            effectField.put("blareason", dy.get("blareason"));
            // The record's createtime becomes the resume's blacklist time.
            effectField.put("blatime", dy.get("createtime"));
            effectField.put("addsource", dy.get("addsource"));
            // One status change call per record with a single-element list, because the field
            // values differ from record to record.
            service.batchChangeResumeStatus(ImmutableList.of(dy.getLong("objid")), effectField);
        }
    }
}
