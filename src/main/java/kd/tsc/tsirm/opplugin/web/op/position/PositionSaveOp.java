/*
 * Saves edited positions in two phases. At the start of the transaction it runs job grade and
 * level handling on each entity and saves them through the operate service. At the end, when the
 * operation carries a copyid, it copies attachments from the source position onto the saved one,
 * excluding uids listed as deleted.
 */
package kd.tsc.tsirm.opplugin.web.op.position;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.tsc.tsirm.business.domain.position.service.PositionHelper;
import kd.tsc.tsirm.business.domain.position.service.PositionJobHelper;
import kd.tsc.tsirm.business.domain.position.service.PositionOperateService;

/**
 * 岗位编辑保存岗位
 */
public class PositionSaveOp extends HRDataBaseOp {

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs evt) {
        // peek runs the grade and level handler on each entity as toArray drains the stream, so
        // the array holds the same, already handled entity objects passed to savePosition.
        DynamicObject[] newPositions = Arrays.stream(evt.getDataEntities()).peek(PositionJobHelper::jobSetGradeLevelHandle).toArray(DynamicObject[]::new);
        PositionOperateService.getInstance().savePosition(newPositions);
    }

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs evt) {
        //处理副本上提交的关联附件
        DynamicObject[] dynamicObjects = evt.getDataEntities();
        for (DynamicObject dynamicObject : dynamicObjects) {
            OperateOption option = getOption();
            // copyid is removed after the first match, so in a multi-entity save only the first
            // entity receives the copied attachments.
            if (option.containsVariable("copyid")) {
                String copyPkId = option.getVariableValue("copyid");
                Long pkId = dynamicObject.getLong("id");
                // A missing delete key defaults to an empty string, which leaves the uid list
                // empty, so every source attachment is copied.
                String deleteAttachment = option.getVariableValue("attachmentpanelapDELETE", "");
                List<Object> deleteUidList = new ArrayList<>(10);
                if (HRStringUtils.isNotEmpty(deleteAttachment)) {
                    deleteUidList = SerializationUtils.fromJsonString(deleteAttachment, ArrayList.class);
                }
                PositionHelper.setAttachment(Long.parseLong(copyPkId), pkId, deleteUidList);
                option.removeVariable("copyid");
            }
        }
    }
}
