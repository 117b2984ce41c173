/*
 * Keeps the sharer rows of talent pools in step with an operation. For each pool, the removed
 * users are deleted first and then the added users are inserted. Deleting pools removes all of
 * their sharer rows.
 */
package kd.tsc.tsirm.business.domain.talentpool.service;

import java.util.Arrays;
import java.util.List;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 人才库分享人：每个分享人一行（人才库、用户）
 */
public class TalentSharHelper {

    private static final TalentSharHelper INSTANCE = new TalentSharHelper();

    private static final HRBaseServiceHelper SHARER_HELPER = new HRBaseServiceHelper("tsirm_sharer");

    public static TalentSharHelper getInstance() {
        return INSTANCE;
    }

    /**
     * 分享人、删除的分享人为用户id的JSON数组
     */
    public void saveSharer(EndOperationTransactionArgs args, String sharers, String deleteSharers) {
        for (DynamicObject talentPool : args.getDataEntities()) {
            long talentPoolId = talentPool.getLong("id");
            // An empty or null string skips the delete; the string is a JSON array of user ids
            // such as [1,2].
            if (HRStringUtils.isNotEmpty(deleteSharers)) {
                SHARER_HELPER.deleteByFilter(new QFilter[]{new QFilter("talentpool", "=", talentPoolId),
                        new QFilter("user", "in", JSON.parseArray(deleteSharers, Long.class))});
            }
            // Deletes run before inserts, so a user listed in both strings ends up shared.
            if (HRStringUtils.isNotEmpty(sharers)) {
                List<Long> userIds = JSON.parseArray(sharers, Long.class);
                for (Long userId : userIds) {
                    // One existence check per user keeps a pool from getting two rows for the same
                    // user.
                    if (!SHARER_HELPER.isExists(new QFilter[]{new QFilter("talentpool", "=", talentPoolId), new QFilter("user", "=", userId)})) {
                        DynamicObject sharer = SHARER_HELPER.generateEmptyDynamicObject();
                        sharer.set("talentpool", talentPoolId);
                        sharer.set("user", userId);
                        SHARER_HELPER.saveOne(sharer);
                    }
                }
            }
        }
    }

    public void delUserByTpmID(DynamicObject[] talentPools) {
        // All sharer rows of the given pools are removed, matched by the pools' primary keys.
        SHARER_HELPER.deleteByFilter(new QFilter[]{new QFilter("talentpool", "in",
                Arrays.stream(talentPools).map(DynamicObject::getPkValue).toArray())});
    }
}
