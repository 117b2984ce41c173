/*
 * Supplies the talent cloud account service, creating a new EmpCVService on each call.
 */
package kd.tsc.tsirm.business.domain.pc.factory;

import kd.tsc.tsirm.business.domain.pc.service.AbstractEmpCVService;
import kd.tsc.tsirm.business.domain.pc.service.EmpCVService;

/**
 * 人才云服务工厂
 */
public class PCServiceFactory {

    public static AbstractEmpCVService getEmpCVService() {
        return new EmpCVService();
    }
}
