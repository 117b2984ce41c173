/*
 * Before the save transaction, stamps each tracking record with the current time and sends that
 * time, with the record's job status, to the referenced archive.
 */
package kd.tsc.tsirm.opplugin.web.op.stdrsm;

import java.time.LocalDateTime;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.tsc.tsirm.business.domain.stdrsm.helper.StandardResumeDataHelper;

public class TraceRecordOp extends HRDataBaseOp {
    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs args) {
        DynamicObject[] dataEntities = args.getDataEntities();
        // Taken once, so every record in the batch and every archive update share the same
        // timestamp.
        Date now = HRDateTimeUtils.localDateTime2Date(LocalDateTime.now());
        for (DynamicObject dataEntity : dataEntities) {
            dataEntity.set("tracktime", now);
            // A record with no "stdrsm" reference throws NullPointerException here.
            StandardResumeDataHelper.updateTrackTime(dataEntity.getDynamicObject("stdrsm").getLong("id"), now, dataEntity.getDynamicObject("jobstatus"));
        }
    }
}
