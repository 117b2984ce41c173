/*
 * Saves operation records to tsirm_operationmanagerd in one batch through a single instance held
 * by an enum constant. The result of the underlying save is returned unchanged.
 */
package kd.tsc.tsirm.business.domain.operationmanage.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 运营管理操作记录数据
 */
public class OperationManageRecordServiceHelper {

    private final HRBaseServiceHelper helper = new HRBaseServiceHelper("tsirm_operationmanagerd");

    public enum Singleton {
        INSTANCE;

        private final OperationManageRecordServiceHelper instance = new OperationManageRecordServiceHelper();

        public OperationManageRecordServiceHelper getInstance() {
            return instance;
        }
    }

    public Object[] save(DynamicObject[] records) {
        return helper.save(records);
    }
}
