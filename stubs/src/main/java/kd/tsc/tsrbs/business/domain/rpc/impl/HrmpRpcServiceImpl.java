package kd.tsc.tsrbs.business.domain.rpc.impl;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.runner.DataStore;
import kd.tsc.tsrbs.business.domain.rpc.IHrmpRpcService;

/**
 * Stand-in of the recruitment base service's HR master data service for this project: an
 * employee's labour relation status is the "hbss_laborrelstatus" row its "hrpi_employee" row names.
 */
public class HrmpRpcServiceImpl implements IHrmpRpcService {

    @Override
    public DynamicObject getEmployeeLaborRelStatus(Long employeeId) {
        DynamicObject employee = DataStore.find("hrpi_employee", employeeId);
        DynamicObject status = employee == null ? null : DataStore.find("hbss_laborrelstatus", employee.getLong("laborrelstatus.id"));
        return status == null ? DataStore.newRow("hbss_laborrelstatus") : status;
    }
}
