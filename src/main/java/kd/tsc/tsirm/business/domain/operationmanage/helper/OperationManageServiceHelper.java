/*
 * Saves operation management (employee activation) rows to tsirm_operationmanage in one batch
 * through a single instance held by an enum constant. The result of the underlying save is
 * returned unchanged.
 */
package kd.tsc.tsirm.business.domain.operationmanage.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 运营管理（员工开通）数据
 */
public class OperationManageServiceHelper {

    private final HRBaseServiceHelper helper = new HRBaseServiceHelper("tsirm_operationmanage");

    public enum Singleton {
        INSTANCE;

        private final OperationManageServiceHelper instance = new OperationManageServiceHelper();

        public OperationManageServiceHelper getInstance() {
            return instance;
        }
    }

    public Object[] save(DynamicObject[] operationManages) {
        return helper.save(operationManages);
    }
}
