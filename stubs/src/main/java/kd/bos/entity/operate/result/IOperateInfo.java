package kd.bos.entity.operate.result;

import kd.bos.entity.validate.ErrorLevel;

/**
 * Stand-in of the platform's operation result part for this project.
 */
public interface IOperateInfo {

    Object getPkValue();

    String getMessage();

    String getTitle();

    ErrorLevel getLevel();

    int getDataEntityIndex();
}
