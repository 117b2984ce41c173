/*
 * Looks up one bos_user record by id, returning only its id, name, email and phone, through a
 * single eagerly created shared instance.
 */
package kd.tsc.tsirm.business.domain.intv.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 用户
 */
public class BosUserServiceHelper {

    private static final BosUserServiceHelper INSTANCE = new BosUserServiceHelper();

    public static BosUserServiceHelper getInstance() {
        return INSTANCE;
    }

    public DynamicObject getUser(long userId) {
        return new HRBaseServiceHelper("bos_user").queryOne("id,name,email,phone", userId);
    }
}
