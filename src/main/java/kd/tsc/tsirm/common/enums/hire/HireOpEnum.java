/*
 * Names the operations of the hire approval bill, each with its operation key and a multi-language
 * label.
 */
package kd.tsc.tsirm.common.enums.hire;

import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;

/**
 * 入职审批单操作
 */
public enum HireOpEnum {

    SAVE("save", new MultiLangEnumBridge("保存", "HireOpEnum_0", "tsc-tsirm-common")),
    SUBMIT("submit", new MultiLangEnumBridge("提交", "HireOpEnum_1", "tsc-tsirm-common")),
    EFFECT("effect", new MultiLangEnumBridge("生效", "HireOpEnum_2", "tsc-tsirm-common")),
    MODIFY("modify", new MultiLangEnumBridge("变更", "HireOpEnum_3", "tsc-tsirm-common"));

    private final String opKey;

    private final MultiLangEnumBridge text;

    HireOpEnum(String opKey, MultiLangEnumBridge text) {
        this.opKey = opKey;
        this.text = text;
    }

    public MultiLangEnumBridge getText() {
        return text;
    }

    /**
     * Matches by exact operation key; an unknown or null key returns null, so callers must check
     * for it.
     */
    public static HireOpEnum getEnum(String opKey) {
        for (HireOpEnum op : values()) {
            if (op.opKey.equals(opKey)) {
                return op;
            }
        }
        return null;
    }
}
