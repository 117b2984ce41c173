/*
 * Runs the state changes of recruitment positions around save, status change and submission,
 * writing both the position rows and their snapshot rows through PositionDataHelper's helpers.
 * Submission either takes effect directly or goes through approval. Direct submission marks the
 * positions and the snapshots whose ids are passed in. Approval creates a snapshot and a bill per
 * position and starts a workflow on each bill. The approval path first checks that a workflow is
 * available; if none is, it leaves everything untouched and reports through the operate option.
 */
package kd.tsc.tsirm.business.domain.position.service;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;

/**
 * 招聘职位操作服务
 */
public class PositionOperateService {

    private static final PositionOperateService INSTANCE = new PositionOperateService();

    public static PositionOperateService getInstance() {
        return INSTANCE;
    }

    public void savePosition(DynamicObject[] positions) {
        PositionDataHelper.POSITION_HELPER.save(positions);
    }

    /**
     * 状态变更后同步职位的在用快照
     */
    public void afterStatusPosition(DynamicObject[] positions, String positionStatus) {
        // Only the snapshots whose datastatus is 1 get the new status; other snapshots of the same
        // positions keep theirs.
        List<Object> positionIds = Arrays.stream(positions).map(DynamicObject::getPkValue).collect(Collectors.toList());
        DynamicObject[] snaps = PositionDataHelper.POSITION_SNAP_HELPER.loadDynamicObjectArray(new QFilter[]{
                new QFilter("position", "in", positionIds), new QFilter("datastatus", "=", "1")});
        for (DynamicObject snap : snaps) {
            snap.set("positionstatus", positionStatus);
        }
        PositionDataHelper.POSITION_SNAP_HELPER.update(snaps);
    }

    /**
     * 提交即生效：单据状态审核通过，草稿职位开始招聘，快照为在用版本
     */
    public void afterSubmitEffectPosition(DynamicObject[] positions, List<Long> posSnapPkIds) {
        // Positions are changed in memory first and then written in a single batch update.
        for (DynamicObject position : positions) {
            position.set("status", "C");
            // Only a positionstatus of B is moved to A and any other value is kept; the snapshots
            // below follow the same rule.
            if ("B".equals(position.getString("positionstatus"))) {
                position.set("positionstatus", "A");
            }
        }
        PositionDataHelper.POSITION_HELPER.update(positions);
        // Snapshots are loaded by the primary keys passed in rather than by position, so the
        // caller decides which snapshots become datastatus 1.
        DynamicObject[] snaps = PositionDataHelper.POSITION_SNAP_HELPER.loadDynamicObjectArray(posSnapPkIds.toArray());
        for (DynamicObject snap : snaps) {
            snap.set("status", "C");
            snap.set("datastatus", "1");
            if ("B".equals(snap.getString("positionstatus"))) {
                snap.set("positionstatus", "A");
            }
        }
        PositionDataHelper.POSITION_SNAP_HELPER.update(snaps);
    }

    /**
     * 调整后提交：生成快照和已提交的申请单并发起工作流；
     * 没有可用的工作流时不提交，失败信息放在选项errorMessage中
     */
    public void afterSubmitPositionBatch(DynamicObject[] positions, OperateOption option) {
        // A process definition for the bill entity and at least one enabled process for the submit
        // operation are both required. An empty bill object is enough for the enabled-process
        // lookup.
        if (!WorkflowServiceHelper.existProcDefByEntityNumber("tsirm_positionbill") || CollectionUtils.isEmpty(
                WorkflowServiceHelper.getEnabledProcesses(PositionDataHelper.POSITION_BILL_HELPER.generateEmptyDynamicObject(), "submit"))) {
            option.setVariableValue("errorMessage", ResManager.loadKDString("未匹配到工作流，请联系管理员配置。",
                    "PositionOperateService_0", "tsc-tsirm-business"));
            // Returning here writes no snapshot, bill or workflow, so the caller must read
            // errorMessage from the option to learn that the submit was refused.
            return;
        }
        List<Long> positionIds = Arrays.stream(positions).map(position -> position.getLong("id")).collect(Collectors.toList());
        // The loop below reads snapIds by the same index as positions, so the returned list must
        // be in the order of positionIds.
        List<Long> snapIds = PositionDataHelper.syncUpdatePositionSnapshot(positions, positionIds);
        for (int index = 0; index < positions.length; index++) {
            DynamicObject bill = PositionDataHelper.POSITION_BILL_HELPER.generateEmptyDynamicObject();
            bill.set("billno", positions[index].getString("number"));
            bill.set("position", positionIds.get(index));
            bill.set("positionsnap", snapIds.get(index));
            bill.set("billstatus", "B");
            bill.set("datastatus", "2");
            // The bill is saved before the workflow starts because startWorkflow needs the id
            // returned by the save.
            Object billId = PositionDataHelper.POSITION_BILL_HELPER.saveOne(bill);
            WorkflowServiceHelper.startWorkflow("tsirm_positionbill", billId, "submit");
            positions[index].set("status", "B");
        }
        // The status B set in the loop reaches storage only through this one batch update, after
        // every bill has been created.
        PositionDataHelper.POSITION_HELPER.update(positions);
    }
}
