/*
 * Commits position bills at the end of the operation transaction. When the operation carries a
 * copyid, it first copies attachments from the source position. It then reloads the positions,
 * applies job grade and level handling, saves them and marks them committed. Next it abandons and
 * replaces their snapshots and links each bill to its new snapshot. Snapshot ids come back as a
 * list matched to position ids by index, so both lists must keep the same order.
 */
package kd.tsc.tsirm.opplugin.web.op.position;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.tsc.tsirm.business.domain.position.service.PositionDataHelper;
import kd.tsc.tsirm.business.domain.position.service.PositionHelper;
import kd.tsc.tsirm.business.domain.position.service.PositionJobHelper;
import kd.tsc.tsirm.business.domain.position.service.PositionOperateService;

/**
 * 岗位--提交岗位
 */

public class PositionCommitOp extends HRDataBaseOp {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        // Requests these fields so that the data entities handed to the transaction events carry
        // them for the helpers called below.
        List<String> fieldKeys = e.getFieldKeys();
        fieldKeys.add("positionstatus");
        fieldKeys.add("salaryup");
        fieldKeys.add("salarydown");
        fieldKeys.add("issalarynego");
        fieldKeys.add("workexpup");
        fieldKeys.add("workexpdown");
        fieldKeys.add("isworkexplimit");
        fieldKeys.add("ageup");
        fieldKeys.add("agedown");
        fieldKeys.add("isagelimit");
        fieldKeys.add("isrecnumlimit");
        fieldKeys.add("recruitnum");
        fieldKeys.add("posprin");
        fieldKeys.add("posoridinator");
        fieldKeys.add("entryjob");
        fieldKeys.add("jobscm");
        fieldKeys.add("lowjoblevel");
        fieldKeys.add("highjoblevel");
        fieldKeys.add("lowjobgrade");
        fieldKeys.add("highjobgrade");
        fieldKeys.add("salarytype");
        fieldKeys.add("currency");
        fieldKeys.add("org");
        fieldKeys.add("ctrlstrategy");
    }

    /**
     * Overrides without calling super, so whatever the parent would register here is not added and
     * commit runs no extra validators.
     */
    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
    }

    /**
     * Runs after the operation transaction with every bill being committed; each helper below
     * works on the reloaded array or the id list built here.
     */
    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        DynamicObject[] dataEntities = e.getDataEntities();
        // Ids keep the order of the data entities, and that order pairs each position with its
        // snapshot id in the final attachment loop.
        List<Long> positionIds = new ArrayList<>(10);
        OperateOption option = getOption();
        //拷贝新增岗位提交，如有附件，需要把附件复制一份到新提交的岗位
        for (DynamicObject dataEntity : dataEntities) {
            Long positionId = dataEntity.getLong("id");
            positionIds.add(positionId);
            // The copyid variable is removed after its first use, so in a batch only the first
            // entity gets attachments copied from the source position; later entities find no
            // variable.
            if (option.containsVariable("copyid")) {
                String copyPkId = option.getVariableValue("copyid");
                List<Object> deleteUidList = new ArrayList<>(10);
                // Uids of attachments deleted on the form arrive as a JSON array string; a missing
                // key yields an empty string, leaving the delete list empty.
                String deleteAttachment = option.getVariableValue("attachmentpanelapDELETE", "");
                if (HRStringUtils.isNotEmpty(deleteAttachment)) {
                    deleteUidList = SerializationUtils.fromJsonString(deleteAttachment, ArrayList.class);
                }
                PositionHelper.setAttachment(Long.parseLong(copyPkId), positionId, deleteUidList);
                option.removeVariable("copyid");
            }
        }
        // Positions are reloaded by id rather than taken from the passed entities, and peek runs
        // jobSetGradeLevelHandle on each one as toArray drains the stream.
        DynamicObject[] dynamicObjects = PositionDataHelper.getPositionObjByPositionIds(positionIds);
        DynamicObject[] newPositions = Arrays.stream(dynamicObjects).peek(PositionJobHelper::jobSetGradeLevelHandle).toArray(DynamicObject[]::new);


        //先保存岗位，后置业务通过更新的结果处理
        PositionOperateService.getInstance().savePosition(newPositions);
        //岗位单据的状态改成已提交
        PositionDataHelper.commitPosition(newPositions);
        //作废岗位单据对应的快照
        PositionDataHelper.abandonPositionSnapshot(positionIds);
        //更新岗位快照已提交
        List<Long> posSnapPkIds = PositionDataHelper.syncUpdatePositionSnapshot(newPositions, positionIds);
        // 设置岗位单据与岗位快照的关联关系
        PositionDataHelper.updatePositionVId(newPositions, posSnapPkIds);
        //处理提交后需要的一些业务
        PositionOperateService.getInstance().afterSubmitEffectPosition(newPositions, posSnapPkIds);

        // 处理附件信息 :-拷贝附件
        for (int index = 0; index < positionIds.size(); index++) {
            // For each index i, attachments move from position positionIds[i] to snapshot
            // posSnapPkIds[i]; for example, the second committed position pairs with the second
            // returned snapshot id. A snapshot list shorter than the id list throws
            // IndexOutOfBoundsException here.
            PositionHelper.updateAttachment("tsirm_positiontpl", "tsirm_positionsnaptpl", positionIds.get(index), posSnapPkIds.get(index));
        }
    }
}
