package kd.bos.entity.validate;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.operate.result.OperateErrorInfo;

/**
 * Stand-in of the platform's result of one validator for this project.
 */
public class ValidateResult {

    private String validatorKey;
    private boolean success = true;
    private boolean needSign;
    private boolean needWfAssignPersons;
    private boolean cancelWriteLog;
    private int messageType;
    private final List<OperateErrorInfo> allErrorInfo = new ArrayList<>();

    public String getValidatorKey() { return validatorKey; }
    public void setValidatorKey(String validatorKey) { this.validatorKey = validatorKey; }
    public boolean isSuccess() { return success; }
    public void setSuccess(boolean success) { this.success = success; }
    public void setNeedSign(boolean needSign) { this.needSign = needSign; }

    public void setNeedWfAssignPersons(boolean needWfAssignPersons) { this.needWfAssignPersons = needWfAssignPersons; }
    public void setCancelWriteLog(boolean cancelWriteLog) { this.cancelWriteLog = cancelWriteLog; }
    public void setMessageType(int messageType) { this.messageType = messageType; }

    public List<OperateErrorInfo> getAllErrorInfo() {
        return allErrorInfo;
    }

    public void addErrorInfo(OperateErrorInfo errorInfo) {
        allErrorInfo.add(errorInfo);
        if (errorInfo.getLevel() != ErrorLevel.Warning) {
            success = false;
        }
    }
}
