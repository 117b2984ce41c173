package kd.tsc.tsrbd.business.application.external.person;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.runner.DataStore;

/**
 * Stand-in of the recruitment base module's employee service for this project: an employee's
 * labour relation status is the "hbss_laborrelstatus" row (with its "labrelstatusprd") that its
 * "hrpi_employee" row names; an employee without one is left out.
 */
public final class BizHRPIEmployeeService {

    private BizHRPIEmployeeService() {
    }

    public static Map<Long, DynamicObject> getEmployeeStatus(List<Long> employeeIds) {
        Map<Long, DynamicObject> statuses = new LinkedHashMap<>();
        for (DynamicObject employee : DataStore.select("hrpi_employee", row -> new QFilter("id", "in", employeeIds).test(row))) {
            DynamicObject status = DataStore.find("hbss_laborrelstatus", employee.getLong("laborrelstatus.id"));
            if (status != null) {
                statuses.put(employee.getLong("id"), status);
            }
        }
        return statuses;
    }
}
