/*
 * Changes position status for stop-recruiting, close, reopen and finish operations. After the
 * transaction it passes the entities and a target status code to the operate service. It then
 * writes a status to each position by id, using a map from operation key to code. The two steps
 * choose codes differently: any key not matched in the if chain sends "C" to the service, while
 * the per-position update relies only on the map.
 */
package kd.tsc.tsirm.opplugin.web.op.position;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.tsc.tsirm.business.domain.position.service.PositionDataHelper;
import kd.tsc.tsirm.business.domain.position.service.PositionOperateService;

/**
 * 岗位--岗位管理--岗位状态变更 停止招聘，终止岗位，开启岗位
 */
public class PositionStatusChangeOp extends HRDataBaseOp {

    /**
     * Maps operation key to status code; "posclose_notips" and "posclose_donothing" both map to
     * "D".
     */
    private final static Map<String, String> POSITION_OPERATION_MAP = new HashMap<>(16);

    static {
        POSITION_OPERATION_MAP.put("stop_donothing", "C");
        POSITION_OPERATION_MAP.put("posclose_notips", "D");
        POSITION_OPERATION_MAP.put("posstart_donothing", "A");
        POSITION_OPERATION_MAP.put("posclose_donothing", "D");
        POSITION_OPERATION_MAP.put("finish_donothing", "G");
    }

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs evt) {
        // Loads both status fields so the entities passed to the service carry them.
        List<String> fieldKeys = evt.getFieldKeys();
        fieldKeys.add("positionstatus");
        fieldKeys.add("status");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs evt) {
    }

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs evt) {
        DynamicObject[] dataEntities = evt.getDataEntities();
        String operationKey = evt.getOperationKey();

        // Example: key "stop_donothing" matches no branch, so the else passes "C", which agrees
        // with its map entry; a key missing from the map would also get "C" here.
        if (HRStringUtils.equals("posclose_donothing", operationKey) ||
                HRStringUtils.equals("posclose_notips", operationKey)) {
            PositionOperateService.getInstance().afterStatusPosition(dataEntities, "D");
        } else if (HRStringUtils.equals("finish_donothing", operationKey)) {
            PositionOperateService.getInstance().afterStatusPosition(dataEntities, "G");
        } else if(HRStringUtils.equals("posstart_donothing",operationKey)){
            PositionOperateService.getInstance().afterStatusPosition(dataEntities, "A");
        } else {
            PositionOperateService.getInstance().afterStatusPosition(dataEntities, "C");
        }
        for (DynamicObject dataEntity : dataEntities) {
            Long positionId = dataEntity.getLong("id");
            // The lookup depends only on the operation key, so every entity gets the same code;
            // only a non-empty code triggers the database update.
            String changeStatus = POSITION_OPERATION_MAP.get(operationKey);
            if (!HRStringUtils.isEmpty(changeStatus)) {
                PositionDataHelper.updatePositionStatusByPositionId(positionId, changeStatus);
            }
        }
    }


}
