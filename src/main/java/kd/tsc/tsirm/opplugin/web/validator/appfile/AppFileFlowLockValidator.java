/*
 * Validates a flow lock request on application files. A file passes only if its standard person
 * has no flow lock yet and no earlier file in the same batch shares that standard person. Lock
 * records are fetched once for all standard person ids, then each entity is checked in reversed
 * order.
 */
package kd.tsc.tsirm.opplugin.web.validator.appfile;

import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.tsc.tsirm.business.domain.appfile.AppFileFlowLockHelper;

public class AppFileFlowLockValidator extends HRDataBaseValidator {

    /**
     * Holds the ids seen in passing files; it lives on the instance and is not cleared by
     * validate.
     */
    private final Set<Long> lockedStdRsmIds = Sets.newHashSet();


    @Override
    public void validate() {
        ArrayUtils.reverse(dataEntities);

        List<Long> stdRsmIdList = Arrays.stream(dataEntities)
                .map(dyo -> dyo.getDataEntity().getLong("stdrsm.id"))
                .collect(Collectors.toList());

        Map<Long, DynamicObject> lockInfoMap = AppFileFlowLockHelper.getFlowLockInfosByStdRsmId(stdRsmIdList);
        for (ExtendedDataEntity dataEntity : this.getDataEntities()) {
            DynamicObject appFile = dataEntity.getDataEntity();
            Long stdRsmId = appFile.getLong("stdrsm.id");
            // The set is touched only when no lock exists; add returning false means an earlier
            // file in the batch had the same person. Example: with two unlocked files for person
            // 7, the first passes and the second gets an error.
            if (lockInfoMap.get(stdRsmId) == null && lockedStdRsmIds.add(stdRsmId)) {
                continue;
            }
            String errorTip;
            // A single selection gets the message without a name; a batch names the candidate.
            if (getDataEntities().length == 1){
                errorTip = ResManager.loadKDString("候选人已锁定，无需重复锁定。",
                        "AppFileFlowLockValidator_0", "tsc-tsirm-opplugin",
                        new Object[0]);
            }else {
                errorTip = ResManager.loadKDString("候选人{0}已锁定，无需重复锁定。",
                        "AppFileFlowLockValidator_1", "tsc-tsirm-opplugin",
                        new Object[]{appFile.getString("name")});

            }
            this.addErrorMessage(dataEntity, errorTip);
        }
    }
}
