/*
 * The level defaults to ErrorLevel.Error. The four-argument constructor sets the code, message,
 * level and key, while errorCode and fieldKey have setters but no getters.
 */
package kd.bos.entity.operate.result;

import kd.bos.entity.validate.ErrorLevel;

/**
 * Stand-in of the platform's operation result part for this project.
 */
public class OperateErrorInfo implements IOperateInfo {

    private String errorCode;
    private ErrorLevel level = ErrorLevel.Error;
    private Object pkValue;
    private String message;
    private String title;
    private int dataEntityIndex;
    private int rowIndex;
    private int subRowIndex;
    private String entityKey;
    private String fieldKey;

    public OperateErrorInfo() {
    }

    public OperateErrorInfo(String errorCode, String message, ErrorLevel level, Object pkValue) {
        this.errorCode = errorCode;
        this.message = message;
        this.level = level;
        this.pkValue = pkValue;
    }

    public void setErrorCode(String errorCode) { this.errorCode = errorCode; }
    @Override
    public ErrorLevel getLevel() { return level; }
    public void setLevel(ErrorLevel level) { this.level = level; }
    @Override
    public Object getPkValue() { return pkValue; }
    public void setPkValue(Object pkValue) { this.pkValue = pkValue; }
    @Override
    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
    @Override
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    @Override
    public int getDataEntityIndex() { return dataEntityIndex; }
    public void setDataEntityIndex(int dataEntityIndex) { this.dataEntityIndex = dataEntityIndex; }
    public int getRowIndex() { return rowIndex; }
    public void setRowIndex(int rowIndex) { this.rowIndex = rowIndex; }
    public int getSubRowIndex() { return subRowIndex; }
    public void setSubRowIndex(int subRowIndex) { this.subRowIndex = subRowIndex; }
    public String getEntityKey() { return entityKey; }
    public void setEntityKey(String entityKey) { this.entityKey = entityKey; }
    public void setFieldKey(String fieldKey) { this.fieldKey = fieldKey; }
}
