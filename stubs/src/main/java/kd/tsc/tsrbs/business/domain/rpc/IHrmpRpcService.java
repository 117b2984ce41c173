package kd.tsc.tsrbs.business.domain.rpc;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Stand-in of the recruitment base service's HR master data service for this project.
 */
public interface IHrmpRpcService {

    DynamicObject getEmployeeLaborRelStatus(Long employeeId);
}
