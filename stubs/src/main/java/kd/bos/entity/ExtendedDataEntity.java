package kd.bos.entity;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Stand-in of the platform's validated row for this project: the row and its place in the operation.
 */
public class ExtendedDataEntity {

    private final DynamicObject dataEntity;

    private final int dataEntityIndex;

    private String billNo;

    public ExtendedDataEntity(DynamicObject dataEntity, int dataEntityIndex) {
        this.dataEntity = dataEntity;
        this.dataEntityIndex = dataEntityIndex;
    }

    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    public int getDataEntityIndex() {
        return dataEntityIndex;
    }

    /** Rows of a form are not split into entry rows here, so the row index is the data index. */
    public int getRowIndex() {
        return dataEntityIndex;
    }

    public int getSubRowIndex() {
        return 0;
    }

    public Object getBillPkId() {
        return dataEntity.getPkValue();
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    public Object getValue(String name) {
        return dataEntity.get(name);
    }
}
