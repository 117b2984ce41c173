/*
 * Records talent pool reservations on standard resumes. A validator checks the selected rows
 * first. The transaction step then groups the talent pool id of each row under its standard resume
 * id and passes the grouped map to a helper, which updates the resumes' talent pool data. The
 * prepare step requests no extra fields.
 */
package kd.tsc.tsirm.opplugin.web.op.stdrsm;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.tsc.tsirm.business.domain.stdrsm.helper.StandardResumeDataHelper;
import kd.tsc.tsirm.opplugin.web.validator.stdrsm.ReservereSaveValidator;

import org.apache.commons.collections.CollectionUtils;

/**
 * 预留到人才池事务操作
 */
public class ReservereSaveOp extends HRDataBaseOp {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs evt) {
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs evt) {
        evt.addValidator(new ReservereSaveValidator());
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);

        DynamicObject[] dataEntities = e.getDataEntities();
        // A null or empty entity array ends the step before the map is built or the helper is
        // called.
        if (null == dataEntities || dataEntities.length == 0) {
            return;
        }

        // 存放标准简历id，与更新之后的人才池id集合
        Map<Long, List<Long>> stdTalentMap = Maps.newHashMapWithExpectedSize(dataEntities.length);
        // 将标准简历与即将更新的人才池集合整理好
        Arrays.stream(dataEntities).forEach(dynamicObject -> {
            long talentPoolId = dynamicObject.getLong("talentpool.id");
            // The stdrsm value is read directly as a long and used as the map key.
            long stdRsmId = dynamicObject.getLong("stdrsm");
            List<Long> talentPoolList = stdTalentMap.get(stdRsmId);
            if (CollectionUtils.isEmpty(talentPoolList)) {
                talentPoolList = Lists.newArrayList();
                talentPoolList.add(talentPoolId);
            }else {
                 talentPoolList.add(talentPoolId);
            }
            // The put matters only for a new key. For an existing key it stores the same list
            // object again.
            stdTalentMap.put(stdRsmId, talentPoolList);
        });
        // 更新标准简历基础信息
        StandardResumeDataHelper.updateStdRsmTalentPool(stdTalentMap);
    }

}
