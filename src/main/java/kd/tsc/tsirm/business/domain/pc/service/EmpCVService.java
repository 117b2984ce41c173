/*
 * Binds a platform user to a talent cloud account row. It first checks that the user exists, then
 * adds a row holding the user and bind time only when that user has none.
 */
package kd.tsc.tsirm.business.domain.pc.service;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sdk.tsc.common.vo.BizResult;

/**
 * 员工人才云账号：用户绑定的账号是一行（用户、绑定时间），已绑定的不重复绑定
 */
public class EmpCVService extends AbstractEmpCVService {

    static final HRBaseServiceHelper ACCOUNT_HELPER = new HRBaseServiceHelper("tsirm_empcvaccount");

    @Override
    public BizResult bindAccount(Long userId) {
        // An unknown user fails with a localized message and writes nothing.
        if (!new HRBaseServiceHelper("bos_user").isExists(userId)) {
            return new BizResult(Boolean.FALSE, ResManager.loadKDString("用户不存在，无法绑定账号。", "EmpCVService_0", "tsc-tsirm-business"));
        }
        // Binding an already bound user adds no row and still reports success.
        if (!ACCOUNT_HELPER.isExists(new QFilter("user", "=", userId))) {
            DynamicObject account = ACCOUNT_HELPER.generateEmptyDynamicObject();
            account.set("user", userId);
            account.set("bindtime", new Date());
            ACCOUNT_HELPER.saveOne(account);
        }
        return new BizResult(Boolean.TRUE, null);
    }
}
