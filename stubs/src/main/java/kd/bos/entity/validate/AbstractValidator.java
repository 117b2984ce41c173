package kd.bos.entity.validate;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.operate.result.OperateErrorInfo;

/**
 * Stand-in of the platform's validator base for this project: the runner hands it the rows,
 * the operation and the results so far; its messages go into its ValidateResult.
 */
public abstract class AbstractValidator {

    protected ExtendedDataEntity[] dataEntities = new ExtendedDataEntity[0];
    protected String entityKey;
    private String operateKey;
    private String operationName;
    private OperateOption option = OperateOption.create();
    private ValidateContext validateContext = new ValidateContext(new ValidateResultCollection());
    private final ValidateResult validateResult = new ValidateResult();
    private final List<ExtendedDataEntity> falseDataEntities = new ArrayList<>();
    private int seq = ValidatePriority.Default.getValue();
    private boolean addBillNoForContent;

    public abstract void validate();

    public void initializeConfiguration() {
    }

    public ExtendedDataEntity[] getDataEntities() { return dataEntities; }
    public void setDataEntities(ExtendedDataEntity[] dataEntities) { this.dataEntities = dataEntities; }
    public String getEntityKey() { return entityKey; }
    public void setEntityKey(String entityKey) { this.entityKey = entityKey; }
    public String getOperateKey() { return operateKey; }
    public void setOperateKey(String operateKey) { this.operateKey = operateKey; }
    public String getOperationName() { return operationName; }
    public void setOperationName(String operationName) { this.operationName = operationName; }
    public OperateOption getOption() { return option; }
    public void setOption(OperateOption option) { this.option = option; }
    public ValidateContext getValidateContext() { return validateContext; }
    public void setValidateContext(ValidateContext validateContext) { this.validateContext = validateContext; }
    public ValidateResult getValidateResult() { return validateResult; }
    public int getSeq() { return seq; }
    public void setSeq(int seq) { this.seq = seq; }
    public void setAddBillNoForContent(boolean addBillNoForContent) { this.addBillNoForContent = addBillNoForContent; }

    /** The rows that this validator has refused so far. */
    public List<ExtendedDataEntity> getFalseDataEntities() {
        return falseDataEntities;
    }

    public void addMessage(ExtendedDataEntity dataEntity, String message, ErrorLevel level) {
        OperateErrorInfo info = new OperateErrorInfo(getClass().getSimpleName(), message, level, dataEntity.getBillPkId());
        info.setDataEntityIndex(dataEntity.getDataEntityIndex());
        validateResult.addErrorInfo(info);
        if (level != ErrorLevel.Warning && !falseDataEntities.contains(dataEntity)) {
            falseDataEntities.add(dataEntity);
        }
    }

    public void addMessage(ExtendedDataEntity dataEntity, String errorCode, String message, ErrorLevel level) {
        addMessage(dataEntity, message, level);
    }

    public void addMessage(ExtendedDataEntity dataEntity, String message) {
        addMessage(dataEntity, message, ErrorLevel.Error);
    }

    public void addErrorMessage(ExtendedDataEntity dataEntity, String message) {
        addMessage(dataEntity, message, ErrorLevel.Error);
    }

    public void addFatalErrorMessage(ExtendedDataEntity dataEntity, String message) {
        addMessage(dataEntity, message, ErrorLevel.FatalError);
    }

    public void addWarningMessage(ExtendedDataEntity dataEntity, String message) {
        addMessage(dataEntity, message, ErrorLevel.Warning);
    }
}
