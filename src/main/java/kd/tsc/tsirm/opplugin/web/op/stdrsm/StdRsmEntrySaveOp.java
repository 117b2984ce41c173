/*
 * Saves single child records of a standard talent archive through the main resume service. It does
 * not rely on the platform's own save for these records. For each incoming entity, education and
 * work experience records first get derived values from a calculator chosen by entity name. The
 * owning archive is then resolved from the record's "stdrsm" value, the service is initialised
 * with that archive and the entry is edited. Last, the archive's modification time is updated.
 */
package kd.tsc.tsirm.opplugin.web.op.stdrsm;

import com.google.common.collect.ImmutableList;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.tsc.tsirm.business.domain.stdrsm.enums.ModelType;
import kd.tsc.tsirm.business.domain.stdrsm.factory.CalculateFactory;
import kd.tsc.tsirm.business.domain.stdrsm.factory.RsmPrototypeFactory;
import kd.tsc.tsirm.business.domain.stdrsm.helper.StdRsmServiceHelper;
import kd.tsc.tsirm.business.domain.stdrsm.service.stdrsm.ResumeService;

/**
 * @Description: 标准人才档案单独保存的子表
 */
public class StdRsmEntrySaveOp extends HRDataBaseOp {

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {

        // Flagged before any work, so the records are written only through editResumeEntry below.
        args.setCancelOperation(true);

        ResumeService resumeService = RsmPrototypeFactory.getResumeService(ModelType.MAIN_RSM_DEFAULT_SERVICE);
        // Set once for the whole batch, because the same service instance serves every entity and
        // is only re-initialised per entity.
        resumeService.setDuplicateEntry(new String[]{"tsirm_stdeduexp"});

        for (DynamicObject dy : args.getDataEntities()) {
            IDataEntityType entityType = dy.getDataEntityType();
            // 教育经历、工作经历需要计算
            if (isCalculate(entityType.getName())) {
                CalculateFactory.createCalculateExample(entityType.getName()).calculationSaveBiz(dy);
            }
            // "stdrsm" holds a version id. The archive id is that version's "boid", and init
            // receives the archive row loaded by that second id.
            long vid = dy.getLong("stdrsm");
            DynamicObject stdRsmDy = StdRsmServiceHelper.getStdRsmDy(vid);
            Long stdRsmId = stdRsmDy.getLong("boid");
            resumeService.init(StdRsmServiceHelper.getStdRsmDy(stdRsmId));
            resumeService.editResumeEntry(dy, stdRsmId);
            //更新档案基本信息的被编辑时间
            StdRsmServiceHelper.updateStdRsmModifyTime(stdRsmId);
        }
    }

    /**
     * Only these two entity names get the calculation step; any other child entity goes straight
     * to editing.
     */
    private boolean isCalculate(String entityName) {
        ImmutableList<String> strings = ImmutableList.of("tsirm_stdeduexp", "tsirm_stdworkexp");
        return strings.contains(entityName);
    }
}
