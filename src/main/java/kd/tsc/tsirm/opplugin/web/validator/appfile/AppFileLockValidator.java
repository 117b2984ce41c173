/*
 * Checks flow locks before operations on application files. For the keys in LOCK_OPS and for
 * "lock", it loads the flow lock status of every selected file. It reports files already locked
 * (gray) when the key is in LOCK_OPS, and groups the unlocked files that are in process or
 * employed by standard person. A group with more than one file means the same person was selected
 * through several files, and each of those files gets an error naming the others. Other operation
 * keys pass without checks.
 */
package kd.tsc.tsirm.opplugin.web.validator.appfile;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.ErrorLevel;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.tsc.tsirm.business.domain.appfile.AppFileFlowLockHelper;
import kd.tsc.tsirm.business.domain.appfile.AppFileHelper;
import kd.tsc.tsirm.business.domain.appfile.AppFileOpHelper;
import kd.tsc.tsirm.business.domain.appfile.AppFileResManagerHelper;
import kd.tsc.tsirm.common.constants.appfile.AppFileFlowLockStatusEnum;

public class AppFileLockValidator extends HRDataBaseValidator {



    /**
     * "lock" itself is not in this set: it still runs the checks but skips the already-locked
     * message.
     */
    private static final Set<String> LOCK_OPS = Sets.newHashSet(
		"changestagestatus",
        "changestageright",
        "filter",
        "arrangeaninterview",
		"hirerecomend",
		"hirejobrank",
		"hiresalary",
        "hireapproval",
		"validateappfile",
		"addoffer",
        "lockright",
		"archive",
		"archiveright");

    /**
     * Display name of the operation, used in the locked warning; it is set at the start of each
     * validate call.
     */
    private String operationName;

    @Override
    public void validate() {
        operationName = AppFileOpHelper.getOpName(getOption(), this);
        String ignoreNumber = getOption().getVariableValue("ignorenumber",null);

        // 从前端获取到了参数，说明是在列表操作
        if ("true".equals(ignoreNumber)) {
            this.setAddBillNoForContent(false);
        }

        if (LOCK_OPS.contains(this.getOperateKey()) || "lock".equals(this.getOperateKey())) {
            // Reversal happens only on this path, before the lock data is built, so messages
            // follow the reversed order.
            ArrayUtils.reverse(dataEntities);

            DynamicObjectCollection appFileColl = getFlowLockInfos();

            LinkedHashMap<Long, List<ExtendedDataEntity>> unLockedMap = Maps.newLinkedHashMap();
            // 获取锁定标识信息，key=appFile的id,value是锁定标识 gray,green,null
            Map<Long, String> flowLockInfos = AppFileFlowLockHelper.getFlowLockData(appFileColl);
            // 去候选人 锁定/失效	和 在流程中校验
            boolean isShowLockValidateTip = LOCK_OPS.contains(this.getOperateKey());
            // Must run before the mutex check, since it fills the map that check reads.
            flowLockValidate(unLockedMap, flowLockInfos, isShowLockValidateTip);
            // 同一个标准人员的人才档案在流程中互斥校验（只有选择了多个人时，才需要）
            appFileMutexValidate(unLockedMap);
        }
    }


    /**
     * 同一个标准人员的人才档案在流程中互斥校验
     *
     * @param unLockedMap 未锁定map
     */
    private void appFileMutexValidate(LinkedHashMap<Long, List<ExtendedDataEntity>> unLockedMap) {

        // Groups come out in the order each person was first seen, since the map is a
        // LinkedHashMap.
        for (Map.Entry<Long, List<ExtendedDataEntity>> unLockedEntry : unLockedMap.entrySet()) {

            List<ExtendedDataEntity> unLockOneList = unLockedEntry.getValue();
            if (unLockOneList.size() > 1) {
                List<DynamicObject> appFiles = unLockOneList.stream().map(ExtendedDataEntity::getDataEntity).collect(Collectors.toList());
                String errorTipFmt = AppFileResManagerHelper.getErrorTipBySameCandidate();

                // 同一个候选人 是异常告警，需要单独展示所有人才
                this.setAddBillNoForContent(false);
                for (ExtendedDataEntity extendedDataEntity : unLockOneList) {
                    // For each file, the others in its group are those with a different primary
                    // key. Example: for files A, B and C of one person, A's message lists A first,
                    // then B and C.
                    List<DynamicObject> otherAppFiles = appFiles.stream()
                            .filter(dyo -> !HRObjectUtils.equals(dyo.getPkValue(), extendedDataEntity.getBillPkId()))
                            .collect(Collectors.toList());
                    String errorTip = String.format(Locale.ROOT, errorTipFmt,
                            AppFileOpHelper.getNoName(extendedDataEntity.getDataEntity()) + "、" + AppFileOpHelper.getErrorMulTipHead(otherAppFiles));
                    this.addMessage(extendedDataEntity, "lockedStdRsm", errorTip, ErrorLevel.Error);
                }
                this.setAddBillNoForContent(true);
            }
        }
    }

    private void flowLockValidate(LinkedHashMap<Long, List<ExtendedDataEntity>> unLockedMap,
                                  Map<Long, String> flowLockInfos, boolean isShowLockValidateTip) {
        // Lock states other than gray and unlocked, such as green or a missing entry, add nothing.
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject appFile = dataEntity.getDataEntity();
            if (dataEntities.length==1){
                // A single selection is reloaded by primary key, but the map entry still stores
                // the original entity.
                appFile = AppFileHelper.queryOne((Long) dataEntity.getBillPkId());
            }
            long stdRsmId = appFile.getLong("stdrsm.id");
            long appFileId = appFile.getLong("id");
            String lockInfo = flowLockInfos.get(appFileId);
            // 已锁定，灰色才算锁定
            if (AppFileFlowLockStatusEnum.GRAY_LOCK.getStatus().equals(lockInfo)) {
                // Under "lock", an already locked file is skipped without a message.
                if (!isShowLockValidateTip) {
                    continue;
                }
                String errorTip = AppFileResManagerHelper.getLockedWarn(operationName);
                this.addMessage(dataEntity, "locked", errorTip, ErrorLevel.Error);

            } else if (AppFileFlowLockStatusEnum.UNLOCK.getStatus().equals(lockInfo)) {

                // Unlocked files that are neither in process nor employed are left out of the
                // mutex groups.
                if (!AppFileHelper.isInProcessOrEmp(appFile)) {
                    continue;
                }
                List<ExtendedDataEntity> extendedDataEntities = unLockedMap.get(stdRsmId);
                if (extendedDataEntities != null) {
                    extendedDataEntities.add(dataEntity);
                } else {
                    unLockedMap.put(stdRsmId, Lists.newArrayList(dataEntity));
                }
            }
        }
    }

    private DynamicObjectCollection getFlowLockInfos() {
        // Builds the collection handed to AppFileFlowLockHelper, reloading the file by primary key
        // when only one is selected, as flowLockValidate does.
        DynamicObjectCollection appFileColl = new DynamicObjectCollection();
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject appFile = dataEntity.getDataEntity();
            if (dataEntities.length==1){
                appFile = AppFileHelper.queryOne((Long) dataEntity.getBillPkId());
            }
            appFileColl.add(appFile);
        }
        return appFileColl;
    }

}
