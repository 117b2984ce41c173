/*
 * Decides for each employee whether its user still has to bind an account, by checking for a row
 * for that user in tsirm_empcvaccount.
 */
package kd.tsc.tsirm.business.domain.stdrsm.service;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 标准简历通用服务
 */
public class StdRsmCommonService {

    private static final StdRsmCommonService INSTANCE = new StdRsmCommonService();

    public static StdRsmCommonService getInstance() {
        return INSTANCE;
    }

    /**
     * 员工的用户还没有绑定人才云账号时需要先绑定
     */
    public Map<Long, Boolean> needBindAccount(List<Long> employeeIds) {
        HRBaseServiceHelper accountHelper = new HRBaseServiceHelper("tsirm_empcvaccount");
        Map<Long, Boolean> needBind = new HashMap<>(employeeIds.size());
        for (DynamicObject employee : new HRBaseServiceHelper("hrpi_employee").query("id,user", new QFilter[]{new QFilter("id", "in", employeeIds)})) {
            // Each found employee costs one existence query, and the value is true when its user
            // has no account row.
            needBind.put(employee.getLong("id"), !accountHelper.isExists(new QFilter("user", "=", employee.getLong("user.id"))));
        }
        // Employees not found in hrpi_employee also get true. For example, for ids [1, 2] where
        // only 1 exists and is bound, the map is {1=false, 2=true}.
        employeeIds.forEach(employeeId -> needBind.putIfAbsent(employeeId, Boolean.TRUE));
        return needBind;
    }
}
