package kd.bos.entity.plugin.args;

import kd.bos.entity.operate.result.OperationResult;

/**
 * Stand-in of the platform's operation event argument for this project.
 */
public class ReturnOperationArgs {

    private final OperationResult operationResult;

    public ReturnOperationArgs(OperationResult operationResult) {
        this.operationResult = operationResult;
    }

    public OperationResult getOperationResult() {
        return operationResult;
    }
}
