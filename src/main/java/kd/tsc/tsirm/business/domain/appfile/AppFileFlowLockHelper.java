/*
 * Keeps flow-lock rows that tie a standard resume to the application file locking it, and
 * classifies application files by those rows. Only rows in status 1 count as active. Releasing an
 * eliminated file moves its rows to 2, and recovery moves them back to 1 only when the resume has
 * no other active lock. Every status change goes through changeLockStatus, which moves only rows
 * currently in the expected status. The lock view marks each file as unlocked, locked by itself or
 * locked by another, and the validation turns the last case into a message.
 */
package kd.tsc.tsirm.business.domain.appfile;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsirm.common.constants.appfile.AppFileFlowLockStatusEnum;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;

import org.apache.commons.lang3.tuple.Pair;

/**
 * 应聘文件流程锁：一个标准简历同时只被一个应聘文件锁定。
 * 锁状态：1 锁定，0 已解锁，2 因淘汰释放（恢复时重新锁定）
 */
public class AppFileFlowLockHelper {

    private static final HRBaseServiceHelper LOCK_HELPER = new HRBaseServiceHelper("tsirm_flowlock");

    private static final String LOCKED = "1";

    private static final String RELEASED_BY_OUT = "2";

    /**
     * Only active rows are read; if a resume has several, the map keeps the last one returned, and
     * a resume with no active lock has no entry.
     */
    public static Map<Long, DynamicObject> getFlowLockInfosByStdRsmId(List<Long> stdRsmIds) {
        DynamicObject[] locks = LOCK_HELPER.query("id,stdrsm,appfile,locker", new QFilter[]{
                new QFilter("stdrsm", "in", stdRsmIds), new QFilter("lockstatus", "=", LOCKED)});
        Map<Long, DynamicObject> lockInfoMap = new HashMap<>(locks.length);
        for (DynamicObject lock : locks) {
            lockInfoMap.put(lock.getLong("stdrsm.id"), lock);
        }
        return lockInfoMap;
    }

    public static void lockAppFile(DynamicObject appFile) {
        // Writes a new active row for the file's resume with the current user and time; existing
        // locks are not checked here.
        DynamicObject lock = LOCK_HELPER.generateEmptyDynamicObject();
        lock.set("stdrsm", appFile.getLong("stdrsm.id"));
        lock.set("appfile", appFile.getLong("id"));
        lock.set("locker", TSCRequestContext.getUserId());
        lock.set("locktime", new Date());
        lock.set("lockstatus", LOCKED);
        LOCK_HELPER.saveOne(lock);
    }

    public static void unLockAppFile(List<Long> stdRsmIds, String lockStatus) {
        // Only rows currently in status 1 move to lockStatus.
        changeLockStatus(new QFilter("stdrsm", "in", stdRsmIds), LOCKED, lockStatus);
    }

    /**
     * 淘汰的应聘文件释放它持有的锁
     */
    static void releaseByOut(List<Long> appFileIds) {
        changeLockStatus(new QFilter("appfile", "in", appFileIds), LOCKED, RELEASED_BY_OUT);
    }

    /**
     * 恢复的应聘文件重新持有因淘汰释放的锁（其标准简历未被其他应聘文件锁定时）
     */
    public static void recoverAppFile(DynamicObject[] appFiles) {
        for (DynamicObject appFile : appFiles) {
            List<Long> stdRsmIds = new ArrayList<>();
            stdRsmIds.add(appFile.getLong("stdrsm.id"));
            // Re-locks only when the resume has no active lock, so a resume locked by another file
            // in the meantime stays with that file.
            if (getFlowLockInfosByStdRsmId(stdRsmIds).isEmpty()) {
                changeLockStatus(new QFilter("appfile", "=", appFile.getLong("id")), RELEASED_BY_OUT, LOCKED);
            }
        }
    }

    /**
     * 锁定标识：被其他应聘文件锁定为灰色，被本应聘文件锁定为绿色，否则未锁定
     */
    public static Map<Long, String> getFlowLockData(DynamicObjectCollection appFiles) {
        Map<Long, DynamicObject> locks = getFlowLockInfosByStdRsmId(
                appFiles.stream().map(appFile -> appFile.getLong("stdrsm.id")).collect(Collectors.toList()));
        Map<Long, String> flowLockData = new HashMap<>(appFiles.size());
        for (DynamicObject appFile : appFiles) {
            DynamicObject lock = locks.get(appFile.getLong("stdrsm.id"));
            // No active lock means unlocked; a lock held by this same file is green, and any other
            // holder is gray.
            AppFileFlowLockStatusEnum status = lock == null ? AppFileFlowLockStatusEnum.UNLOCK
                    : lock.getLong("appfile.id") == appFile.getLong("id") ? AppFileFlowLockStatusEnum.GREEN_LOCK
                    : AppFileFlowLockStatusEnum.GRAY_LOCK;
            flowLockData.put(appFile.getLong("id"), status.getStatus());
        }
        return flowLockData;
    }

    /**
     * 被其他应聘文件锁定的候选人不能操作
     */
    public static List<Pair<ExtendedDataEntity, String>> getValidateFlowLockStatusTipList(List<ExtendedDataEntity> dataEntities) {
        // The entities are wrapped in a collection so getFlowLockData can serve this check.
        DynamicObjectCollection appFiles = new DynamicObjectCollection();
        dataEntities.forEach(dataEntity -> appFiles.add(dataEntity.getDataEntity()));
        Map<Long, String> flowLockData = getFlowLockData(appFiles);
        List<Pair<ExtendedDataEntity, String>> tips = new ArrayList<>();
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject appFile = dataEntity.getDataEntity();
            // Only gray, meaning held by another file, produces a message; unlocked files and
            // files holding their own lock pass.
            if (AppFileFlowLockStatusEnum.GRAY_LOCK.getStatus().equals(flowLockData.get(appFile.getLong("id")))) {
                tips.add(Pair.of(dataEntity, ResManager.loadKDString("候选人“{0}”已被其他职位锁定，不能操作。",
                        "AppFileFlowLockHelper_0", "tsc-tsirm-business", appFile.getString("name"))));
            }
        }
        return tips;
    }

    private static void changeLockStatus(QFilter filter, String fromStatus, String toStatus) {
        // Rows not in fromStatus are left untouched, so repeating a call changes nothing; when
        // nothing matches, an empty array is updated.
        DynamicObject[] locks = LOCK_HELPER.loadDynamicObjectArray(new QFilter[]{filter, new QFilter("lockstatus", "=", fromStatus)});
        for (DynamicObject lock : locks) {
            lock.set("lockstatus", toStatus);
        }
        LOCK_HELPER.update(locks);
    }
}
