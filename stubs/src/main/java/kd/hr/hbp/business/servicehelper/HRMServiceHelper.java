package kd.hr.hbp.business.servicehelper;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.runner.DataStore;
import kd.bos.runner.Outbox;

/**
 * Stand-in of the HR base layer's call into HR master data for this project. The person-to-user
 * look-up (IHRPIPersonService.getUserIdByPersonInfo) answers from the store: an employee's user is
 * the "user" of its "hrpi_employee" row. Any other call is recorded and answered as failed.
 */
public final class HRMServiceHelper {

    private HRMServiceHelper() {
    }

    @SuppressWarnings("unchecked")
    public static Object invokeHRMPService(String appId, String serviceName, String methodName, Object[] params) {
        Outbox.record("hrmp." + serviceName + "." + methodName, params);
        Map<String, Object> result = new LinkedHashMap<>();
        if (!"IHRPIPersonService".equals(serviceName) || !"getUserIdByPersonInfo".equals(methodName)) {
            result.put("success", Boolean.FALSE);
            return result;
        }
        Map<Long, Map<String, Long>> data = new LinkedHashMap<>();
        for (Long employeeId : ((Map<String, List<Long>>) params[0]).get("employee")) {
            DynamicObject employee = DataStore.find("hrpi_employee", employeeId);
            if (employee != null && employee.getLong("user.id") != 0L) {
                Map<String, Long> user = new LinkedHashMap<>();
                user.put("user", employee.getLong("user.id"));
                data.put(employeeId, user);
            }
        }
        result.put("success", Boolean.TRUE);
        result.put("data", data);
        return result;
    }
}
