/*
 * Deletes resume entry rows, such as education or work experience. For each row it resolves the
 * standard resume version in its stdrsm field to the main resume id. Education and work experience
 * rows first run the delete calculation for their type. The row is then wrapped in a one-row
 * collection, and the resume service deletes it against the main resume before that resume's
 * modify time is updated.
 */
package kd.tsc.tsirm.opplugin.web.op.stdrsm;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.util.ArrayList;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.tsc.tsirm.business.domain.stdrsm.enums.ModelType;
import kd.tsc.tsirm.business.domain.stdrsm.factory.CalculateFactory;
import kd.tsc.tsirm.business.domain.stdrsm.factory.RsmPrototypeFactory;
import kd.tsc.tsirm.business.domain.stdrsm.helper.StdRsmServiceHelper;
import kd.tsc.tsirm.business.domain.stdrsm.service.stdrsm.ResumeService;

/**
 * @description 履历删除事务
 */
public class StdRsmEntryDeleteOp extends HRDataBaseOp {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        // The five keys make sure each row carries its dates, creation time, education and owning
        // resume version when the transaction step reads them.
        ArrayList<String> fieldNames = Lists.newArrayListWithExpectedSize(4);
        fieldNames.add("startdate");
        fieldNames.add("endingdate");
        fieldNames.add("createtime");
        fieldNames.add("education");
        fieldNames.add("stdrsm");
        e.getFieldKeys().addAll(fieldNames);
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        // The cancel flag is set first, so the platform skips its own deletion and each row is
        // removed through the resume service below.
        e.setCancelOperation(true);
        DynamicObject[] dys = e.getDataEntities();
        // 暂时不考虑批量删除的时候存在多条不同类型的数据
        // 获取履历业务服务
        ResumeService resumeService = RsmPrototypeFactory.getResumeService(ModelType.MAIN_RSM_DEFAULT_SERVICE);
        for (DynamicObject dy : dys) {
            // 获取履历数据所属标准简历版本id
            long vid = dy.getLong("stdrsm");
            // 获取标准简历主数据信息
            DynamicObject stdRsmDy = StdRsmServiceHelper.getStdRsmDy(vid);
            // boid of the version record is the main resume id used for the rest of this
            // iteration.
            Long stdRsmId = stdRsmDy.getLong("boid");
            // 获取需要删除的实体下的实体标识
            DynamicObjectType entryType = dy.getDynamicObjectType();
            // 获取履历类型标识
            String entryNumber = entryType.getName();
            // 处理算法
            if (isCalculate(entryNumber)) {
                // 根据创建算法工厂创建算法
                CalculateFactory.createCalculateExample(entryNumber).calculationDelBiz(dy);
            }
            // The collection is built from the row's own type, so deleteResume receives exactly
            // this one row.
            DynamicObjectCollection collection = new DynamicObjectCollection(entryType, null);
            collection.add(dy);
            // 关联上标准简历动态对象
            resumeService.init(StdRsmServiceHelper.getStdRsmDy(stdRsmId));
            resumeService.setDuplicateEntry(new String[]{"tsirm_stdeduexp"});
            // 执行删除履历逻辑
            resumeService.deleteResume(collection, stdRsmId);
            //更新标准简历的修改时间
            StdRsmServiceHelper.updateStdRsmModifyTime(stdRsmId);
        }
    }

    /**
     * 是否处理复杂计算
     *
     * @param entryNumber 实体编号
     */
    private boolean isCalculate(String entryNumber) {
        // The match uses the exact entity name, so any other entry type returns false.
        ImmutableList<String> strings = ImmutableList.of("tsirm_stdeduexp", "tsirm_stdworkexp");
        return strings.contains(entryNumber);
    }
}
