/*
 * Submits an interview evaluation. The time field is loaded first. Inside the transaction, the
 * first entity is marked with code "B", and then one status map for the whole evaluation stage is
 * computed and pushed to the linked application file task, interview task and arrangement. The
 * evaluation answers are saved with the "customlabeldata" option variable, the interview to-do
 * task is updated, and a message is sent. Only the first data entity is processed.
 */
package kd.tsc.tsirm.opplugin.web.op.intv;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.tsc.tsirm.business.domain.intv.service.IntvEvlHelper;

/**
 * @desc: 面试评价提交操作插件
 */
public class IntvEvlBillOp extends HRDataBaseOp {
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        // Adds interviewevaluationtime to the loaded properties so the helper calls can read it.
        List<String> fieldKeys = e.getFieldKeys();
        // 加载面试评价时间字段
        fieldKeys.add("interviewevaluationtime");
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs args) {
        //开始事务
        DynamicObject[] dataEntities = args.getDataEntities();
        // "B" is the code used on submit; the plain save plugin passes "A" to the same helper
        // methods.
        IntvEvlHelper.getInstance().setObjValue(dataEntities[0], "B");
    }

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs args) {
        //结束事务
        DynamicObject[] dataEntities = args.getDataEntities();
        DynamicObject argintvDynObj = dataEntities[0].getDynamicObject("argintv");
        //获取整个评估阶段的状态
        Map<Object, Integer> map = IntvEvlHelper.getInstance().getAllIntvEvlStatus(dataEntities[0]);
        //更新申请单的数据
        DynamicObject appfileTaskDynObj = dataEntities[0].getDynamicObject("appfiletask");
        // The same status map feeds all three updates, applied in the order application file task,
        // interview task, arrangement.
        IntvEvlHelper.getInstance().updateAppfileTaskData(map, appfileTaskDynObj);
        //更新intvtask的数据
        DynamicObject intvTaskDynObj = dataEntities[0].getDynamicObject("intvtask");
        IntvEvlHelper.getInstance().updateIntvtaskData(map, intvTaskDynObj);
        //更新argintv的数据
        IntvEvlHelper.getInstance().updateArgIntvData(map, argintvDynObj);
        //保存数据
        String customlabeldata = this.getOption().getVariableValue("customlabeldata");
        // Answers are saved after the linked records are updated, again under code "B".
        IntvEvlHelper.getInstance().saveIntvevlans(dataEntities[0], "B", customlabeldata);
        //更新面试待办任务
        IntvEvlHelper.getInstance().updateIntvTodoTask(String.valueOf(intvTaskDynObj.getPkValue()), dataEntities[0]);
        //发送消息
        IntvEvlHelper.getInstance().sendMessage(dataEntities[0], argintvDynObj);
    }
}
