/*
 * Validates the deletion of tree-shaped talent pool nodes and prunes their subtrees. The submitted
 * entities are first sorted deepest first by the segment count of their long numbers. Each node's
 * whole subtree is then checked for records in tsirm_reservere. A node with such records anywhere
 * below it gets an error message and its slot in the entity array is cleared. Otherwise, its
 * descendants that are not in the same deletion are deleted here. An ancestor's subtree query also
 * covers a blocked descendant, so that ancestor is blocked too.
 */
package kd.tsc.tsirm.opplugin.web.op.talentpool;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.basedataref.BaseDataCheckRefrence;
import kd.bos.dataentity.RefObject;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.property.ParentBasedataProp;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsirm.business.domain.talentpool.service.TalentPoolMgtHelper;

import org.apache.commons.lang3.ObjectUtils;

public class DeleteTreeValidator extends AbstractValidator {
    @Override
    public void validate() {
        // 删除时校验，删除树单元
        if (dataEntities != null && dataEntities.length > 0) {
            // The type is read from the first entity and cast to BasedataEntityType, so all
            // entities are taken to share one basedata type; any other type throws
            // ClassCastException.
            IDataEntityType type = dataEntities[0].getDataEntity().getDataEntityType();
            deleteValidate((BasedataEntityType)type);
        }
    }

    /**
     * 删除树形基础资料功能的save中定义校验器操作校验树
     */
    public void deleteValidate(BasedataEntityType entityType){
        // 被删除的实体
        List<Long> deletedIds = Arrays.stream(dataEntities).map(d -> d.getDataEntity().getLong("id")).collect(Collectors.toList());

        BaseDataCheckRefrence check = new BaseDataCheckRefrence();
        check.getCheckRefEntityIds().add("tsirm_reservere");
        check.setDraftValidReference(true);

        // Reorders the validator's own array so that deeper nodes come first. deletedIds was built
        // before this and before any slot is cleared, so it still holds every submitted id.
        quickSortInternally(dataEntities, 0, dataEntities.length - 1, entityType);
        HRBaseServiceHelper reserveRecordHelper = new HRBaseServiceHelper("tsirm_reservere");
        HRBaseServiceHelper talentPoolHelper = new HRBaseServiceHelper("tsirm_talentpoolmgt");
        // 按长编码深度从深到浅处理
        for (int i = 0; i < dataEntities.length; i++) {
            DynamicObject dynamicObject = dataEntities[i].getDataEntity();
            String longNumber = dynamicObject.getString("longnumber");
            String parentLongNumber = dynamicObject.getString("parent.longnumber");

            boolean flag = false;
            // Called on every pass, so the option-driven entity ids are added to the checker once
            // per node.
            addIgnoreRefEntityIds(check);

            // 查找长编码以当前长编码开头的子数据
            DynamicObject[] subTalentPools = TalentPoolMgtHelper.queryTalentPool(
                    new QFilter("longnumber", "like" , longNumber + ".%"));
            List<Long> subTalentPoolIdList = Arrays.stream(subTalentPools).map(dynamicObject1 -> dynamicObject1.getLong("id")).collect(Collectors.toList());
            QFilter qFilter = new QFilter("talentpool", "=", dynamicObject.getLong("id"));
            // The filter covers the node itself and all its descendants, so a reserve record
            // anywhere in the subtree blocks the delete.
            qFilter.or("talentpool", "in", subTalentPoolIdList);
            boolean isExists = reserveRecordHelper.isExists(qFilter);
            if(isExists){
                // 报错并去除该数据
                if(dataEntities.length > 1) {
                    // When the batch holds several nodes, the message names only the node; a
                    // single-node delete also shows the node's number.
                    addMessage(dataEntities[i],ResManager.loadKDString("“{0}”下已有候选人，不可删除。", "DeleteTreeValidator_2", "tsc-tsirm-opplugin", new Object[] { dataEntities[i].getDataEntity().getString("name") } ));
                } else {
                    addMessage(dataEntities[i],ResManager.loadKDString("{0}：“{1}”下已有候选人，不可删除。", "DeleteTreeValidator_3", "tsc-tsirm-opplugin", new Object[] { dataEntities[i].getDataEntity().getString("number"), dataEntities[i].getDataEntity().getString("name") }));
                }
                // Clears the slot after the message is attached, so the blocked node is no longer
                // in the array.
                dataEntities[i] = null;
            } else {
                if(ObjectUtils.isNotEmpty(subTalentPoolIdList)) {
                    // 排除本次一并删除的数据，删除其余子数据
                    Iterator<Long> iterator = subTalentPoolIdList.iterator();
                    while (iterator.hasNext()) {
                        // Descendants in the current batch are dropped from the list because the
                        // delete operation itself covers them. For example, deleting 01.02 and
                        // 01.02.05 together leaves 01.02.05 out of the direct delete.
                        if (deletedIds.contains(iterator.next())) {
                            iterator.remove();
                        }
                    }
                    if(ObjectUtils.isNotEmpty(subTalentPoolIdList)){
                        // Runs only when descendants remain, and deletes them right away through
                        // tsirm_talentpoolmgt.
                        talentPoolHelper.delete(subTalentPoolIdList.toArray());
                    }
                }
            }
        }
    }


    /**
     * 快排
     */
    public void quickSortInternally(ExtendedDataEntity[] entities, int low, int high, BasedataEntityType entityType) {
        // Ranges of zero or one element are already sorted.
        if (low >= high) {
            return;
        }
        //选择基准并进行区间划分.平均复杂度O(nlogn)， 最坏退化成O(n^2)
        int pivotIndex = partition(entities, low, high, entityType);
        //区间左右递归排序
        quickSortInternally(entities, low, pivotIndex - 1, entityType);
        quickSortInternally(entities, pivotIndex + 1, high, entityType);
    }

    /**
     * 比较长编码的深度
     * @return entity1比entity2深时返回1，否则返回-1
     */
    public int compare(ExtendedDataEntity entity1, ExtendedDataEntity entity2, BasedataEntityType entityType){
        DynamicObject dynamicObject1 = entity1.getDataEntity();
        DynamicObject dynamicObject2 = entity2.getDataEntity();
        String longNumberDLM = ".";
        // The delimiter defaults to "."; if several ParentBasedataProp properties exist, the last
        // one's delimiter is used.
        for(IDataEntityProperty property : entityType.getProperties()){
            if(property instanceof ParentBasedataProp){
                longNumberDLM = ((ParentBasedataProp)property).getLongNumberDLM();
            }
        }
        // The delimiter gets a backslash prefix so that split treats it literally. For example,
        // "." becomes the regex "\.", and "01.02.05" splits into 3 segments against 2 for "01.02",
        // which returns 1.
        if(dynamicObject1.getString("longnumber").split("\\" + longNumberDLM).length >
                dynamicObject2.getString("longnumber").split("\\" + longNumberDLM).length){
            return 1;
        }

        // Equal depth also returns -1, so ties fall to the pivot's right and keep no particular
        // order.
        return -1;

    }

    /**
     * 定义哨兵的位置（比基准深的元素在它左侧，其余元素在它右侧）
     */
    public int partition(ExtendedDataEntity[] entities, int low, int high, BasedataEntityType entityType) {
        // Uses the last element as the pivot; i marks the end of the region that holds entries
        // deeper than the pivot.
        ExtendedDataEntity pivot = entities[high];
        int i = low;
        for (int j = low; j < high; j++) {
            if (compare(entities[j], pivot, entityType) > 0) {
                // When i equals j the element is already in place, so i just advances without a
                // swap.
                if (i == j) {
                    ++i;
                    continue;
                }
                ExtendedDataEntity tmp = entities[i];
                entities[i++] = entities[j];
                entities[j] = tmp;
            }
        }
        // Moves the pivot to the boundary. For depths 2, 3, 1 with the pivot at depth 1, i
        // advances to 2, the pivot stays at index 2, and 2 is returned.
        ExtendedDataEntity tmp = entities[i];
        entities[i] = entities[high];
        entities[high] = tmp;
        return i;
    }

    public void addIgnoreRefEntityIds(BaseDataCheckRefrence checker) {
        RefObject<String> opValue = new RefObject();
        // ignorerefentityids
        if (getOption().tryGetVariableValue("ignorerefentityids", opValue) && StringUtils.isNotBlank(opValue.getValue())) {
            String[] entityIds = StringUtils.split(opValue.getValue(), ",");
            for (String entityId : entityIds) {
                if (StringUtils.isNotBlank(entityId)) {
                    checker.getIgnoreRefEntityIds().add(entityId);
                }
            }
        }
        // checkrefentityids
        opValue = new RefObject();
        if (getOption().tryGetVariableValue("checkrefentityids", opValue) && StringUtils.isNotBlank(opValue.getValue())) {
            String[] entityIds = StringUtils.split(opValue.getValue(), ",");
            for (String entityId : entityIds) {
                if (StringUtils.isNotBlank(entityId)) {
                    checker.getCheckRefEntityIds().add(entityId);
                }
            }
        }

    }
}
