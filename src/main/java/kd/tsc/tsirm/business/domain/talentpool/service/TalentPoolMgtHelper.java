/*
 * Maintains the talent pool tree and its cache. Before saving, each pool's long number and level
 * are derived from its parent; after the operation, the cached entry of each pool is removed.
 */
package kd.tsc.tsirm.business.domain.talentpool.service;

import kd.bos.cache.CacheFactory;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 人才库（树形）：长编码为上级长编码加“.”加编码
 */
public class TalentPoolMgtHelper {

    private static final TalentPoolMgtHelper INSTANCE = new TalentPoolMgtHelper();

    private static final HRBaseServiceHelper TALENT_POOL_HELPER = new HRBaseServiceHelper("tsirm_talentpoolmgt");

    public static TalentPoolMgtHelper getInstance() {
        return INSTANCE;
    }

    public static DynamicObject[] queryTalentPool(QFilter filter) {
        return TALENT_POOL_HELPER.query("id,number,name,longnumber", new QFilter[]{filter});
    }

    /**
     * 保存前按上级生成长编码和层级
     */
    public void editData(BeginOperationTransactionArgs args) {
        for (DynamicObject talentPool : args.getDataEntities()) {
            // A parent id of 0, or a parent id with no stored row, makes the pool a root.
            DynamicObject parent = talentPool.getLong("parent.id") == 0L ? null : TALENT_POOL_HELPER.loadSingle(talentPool.getLong("parent.id"));
            String number = talentPool.getString("number");
            // The parent's long number is read as stored. For example, parent "A" at level 1 with
            // number "B" gives long number "A.B" at level 2, and a root gets its own number at
            // level 1.
            talentPool.set("longnumber", parent == null ? number : parent.getString("longnumber") + "." + number);
            talentPool.set("level", parent == null ? 1 : parent.getInt("level") + 1);
        }
    }

    /**
     * 清除人才库的缓存
     */
    public void removeCache(EndOperationTransactionArgs args) {
        for (DynamicObject talentPool : args.getDataEntities()) {
            // The cache key is tsirm_talentpool_ followed by the pool id.
            CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache().remove("tsirm_talentpool_" + talentPool.getLong("id"));
        }
    }
}
