/*
 * Validates unlocking of application files. Each file's standard person must have a flow lock, the
 * file must be in process or employed, and the current user must be the locker. Lock records are
 * fetched once for all standard person ids, and each entity is checked in reversed order.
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
import kd.tsc.tsirm.business.domain.appfile.AppFileHelper;
import kd.tsc.tsirm.business.domain.appfile.AppFileResManagerHelper;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;

public class AppFileUnFlowLockValidator extends HRDataBaseValidator {

    /**
     * Persons already accepted in this batch through an in-process file; held on the instance and
     * not cleared by validate.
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
            if (getDataEntities().length==1){
                appFile = AppFileHelper.queryOne((Long) dataEntity.getBillPkId());
            }
            Long stdRsmId = appFile.getLong("stdrsm.id");
           DynamicObject lockInfo = lockInfoMap.get(stdRsmId);
            // A file misses this branch if its person has no lock, was already accepted earlier in
            // the batch, or the file is neither in process nor employed.
            if (lockInfoMap.get(stdRsmId) != null && !lockedStdRsmIds.contains(stdRsmId)
                    && AppFileHelper.isInProcessOrEmp(appFile)) {

                long lockerId = lockInfo.getLong("locker.id");

                // 锁定人是否和操作人一致
                if (TSCRequestContext.getUserId() != lockerId) {
                    String errorTip = ResManager.loadKDString("你不是候选人“{0}”的锁定人，无法进行解锁。",
                            "AppFileUnFlowLockValidator_0", "tsc-tsirm-opplugin",
                            new Object[]{appFile.getString("name")});
                    this.addErrorMessage(dataEntity,
                            errorTip);
                } else {
                    // 校验批量选择时，当多选人才档案有对应同一标准人员时，只需校验一次人才档案的锁定与否即可
                    if (AppFileHelper.isInProcess(appFile)) {
                        // Only in-process files are recorded, so a later file with the same person
                        // falls to the else branch and gets the unlock warning; an employed file
                        // does not affect later ones.
                        lockedStdRsmIds.add(stdRsmId);
                    }
                }

            } else {
                String errorTip ;
                // A single selection gets a generic warning; in a batch the warning names the
                // file.
                if (getDataEntities().length==1){
                    errorTip = AppFileResManagerHelper.getUnLockOneWarn();
                }else {
                    errorTip = AppFileResManagerHelper.getUnLockWarn(appFile.getString("name"));
                }
                this.addErrorMessage(dataEntity, errorTip);
            }

        }
    }
}
