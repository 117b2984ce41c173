package kd.tsc.tsrbs.business.domain.bizperm.impl;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.runner.DataStore;

/**
 * Stand-in of the recruitment base service's business permission configuration for this project:
 * the labour relation types that may use recruitment, as "tsrbs_bizpermconf" rows {laborreltype, name}.
 */
public class BizPermValidateServiceImpl {

    private static final BizPermValidateServiceImpl INSTANCE = new BizPermValidateServiceImpl();

    public static BizPermValidateServiceImpl getInstance() {
        return INSTANCE;
    }

    public Map<Long, String> getBizPermConfMap() {
        Map<Long, String> confMap = new LinkedHashMap<>();
        for (DynamicObject conf : DataStore.select("tsrbs_bizpermconf", null)) {
            confMap.put(conf.getLong("laborreltype.id"), conf.getString("name"));
        }
        return confMap;
    }
}
