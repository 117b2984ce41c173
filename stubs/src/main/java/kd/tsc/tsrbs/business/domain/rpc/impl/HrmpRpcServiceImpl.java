package kd.tsc.tsrbs.business.domain.rpc.impl;

import java.util.Collections;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.runner.DataStore;
import kd.tsc.tsrbd.business.application.external.person.BizHRPIEmployeeService;
import kd.tsc.tsrbs.business.domain.rpc.IHrmpRpcService;

/**
 * Stand-in of the recruitment base service's HR master data service for this project: an
 * employee's labour relation status as the employee service answers it (an empty row when none).
 */
public class HrmpRpcServiceImpl implements IHrmpRpcService {

    @Override
    public DynamicObject getEmployeeLaborRelStatus(Long employeeId) {
        DynamicObject status = BizHRPIEmployeeService.getEmployeeStatus(Collections.singletonList(employeeId)).get(employeeId);
        return status == null ? DataStore.newRow("hbss_laborrelstatus") : status;
    }
}
