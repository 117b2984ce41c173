/*
 * Data access for recruitment positions, their snapshots and their application bills, with one
 * shared helper per entity that PositionBillService and PositionBillDataHelper also use directly.
 * A snapshot's data status is 0 when created here, 1 once made current and -1 once abandoned, and
 * a position points at its current snapshot through vid. updatePositionVId pairs snapshot ids with
 * positions by index, so its id list must follow the order of the positions array, as the result
 * of syncUpdatePositionSnapshot does when positionIds follows that order.
 */
package kd.tsc.tsirm.business.domain.position.service;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsirm.common.entity.advert.HandlerResult;

/**
 * 招聘职位数据服务
 */
public class PositionDataHelper {

    public static final HRBaseServiceHelper POSITION_HELPER = new HRBaseServiceHelper("tsirm_positiontpl");

    public static final HRBaseServiceHelper POSITION_SNAP_HELPER = new HRBaseServiceHelper("tsirm_positionsnaptpl");

    public static final HRBaseServiceHelper POSITION_BILL_HELPER = new HRBaseServiceHelper("tsirm_positionbill");

    public static DynamicObject[] getPositionObjByPositionIds(List<Long> positionIds) {
        return POSITION_HELPER.loadDynamicObjectArray(positionIds.toArray());
    }

    public static DynamicObject getPositionObjByPositionId(Long positionId) {
        return POSITION_HELPER.loadSingle(positionId);
    }

    /**
     * 岗位单据状态改为已提交
     */
    public static void commitPosition(DynamicObject[] positions) {
        for (DynamicObject position : positions) {
            // The objects passed in are changed in place and then saved in one batch.
            position.set("status", "B");
        }
        POSITION_HELPER.update(positions);
    }

    /**
     * 作废岗位的在用快照
     */
    public static void abandonPositionSnapshot(List<Long> positionIds) {
        // Snapshots already at -1 are excluded, so only pending and current snapshots of these
        // positions are abandoned.
        DynamicObject[] snaps = POSITION_SNAP_HELPER.loadDynamicObjectArray(new QFilter[]{
                new QFilter("position", "in", positionIds), new QFilter("datastatus", "!=", "-1")});
        for (DynamicObject snap : snaps) {
            snap.set("datastatus", "-1");
        }
        POSITION_SNAP_HELPER.update(snaps);
    }

    /**
     * 按岗位生成已提交、待生效的快照，返回的快照id与positionIds顺序一致
     */
    public static List<Long> syncUpdatePositionSnapshot(DynamicObject[] positions, List<Long> positionIds) {
        // Position ids in the array must be distinct, since toMap rejects duplicate keys, and each
        // entry of positionIds needs a matching position.
        Map<Long, DynamicObject> positionMap = Arrays.stream(positions)
                .collect(Collectors.toMap(position -> position.getLong("id"), position -> position));
        List<Long> snapIds = new ArrayList<>(positionIds.size());
        for (Long positionId : positionIds) {
            DynamicObject snap = POSITION_SNAP_HELPER.generateEmptyDynamicObject();
            // Every value is copied from a copy of the position, then the key is cleared so the
            // save creates a new snapshot row instead of overwriting an existing one.
            positionMap.get(positionId).copy().getValues().forEach(snap::set);
            snap.setPkValue(null);
            snap.set("position", positionId);
            snap.set("datastatus", "0");
            snapIds.add((Long) POSITION_SNAP_HELPER.saveOne(snap));
        }
        return snapIds;
    }

    /**
     * 岗位关联当前快照
     */
    public static void updatePositionVId(DynamicObject[] positions, List<Long> posSnapPkIds) {
        // posSnapPkIds must hold at least as many ids as there are positions, with the id at each
        // index belonging to the position at that index.
        for (int index = 0; index < positions.length; index++) {
            positions[index].set("vid", posSnapPkIds.get(index));
        }
        POSITION_HELPER.update(positions);
    }

    public static void deletePositionBills(DynamicObject[] positions) {
        // Every bill that references any of these positions is removed in one filtered delete.
        List<Object> positionIds = Arrays.stream(positions).map(DynamicObject::getPkValue).collect(Collectors.toList());
        POSITION_BILL_HELPER.deleteByFilter(new QFilter[]{new QFilter("position", "in", positionIds)});
    }

    /**
     * 职位的已发布广告数
     */
    public static void updatePubCountByPositionId(Map<Long, HandlerResult> positionAdvCounts, List<Long> positionIds) {
        DynamicObject[] positions = getPositionObjByPositionIds(positionIds);
        for (DynamicObject position : positions) {
            HandlerResult count = positionAdvCounts.get(position.getLong("id"));
            // A position with no entry in the map gets a published count of 0.
            position.set("pubcount", count == null ? 0 : count.getPubCount());
        }
        POSITION_HELPER.update(positions);
    }

    public static void updatePositionStatusByPositionId(Long positionId, String positionStatus) {
        // An id that cannot be loaded is ignored.
        DynamicObject position = POSITION_HELPER.loadSingle(positionId);
        if (position != null) {
            position.set("positionstatus", positionStatus);
            POSITION_HELPER.updateOne(position);
        }
    }
}
