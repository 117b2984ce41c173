package kd.tsc.tsrbs.common.enums;

/**
 * Stand-in of the recruitment base service's operation definitions for this project.
 */
public enum OpDefEnum {
    TSIRM_LOCK("tsirm_lock", "锁定"),
    TSIRM_UNLOCK("tsirm_unlock", "解锁"),
    TSIRM_RECOVERY("tsirm_recovery", "恢复"),
    TSIRM_SWITCH_POSITION("tsirm_switch_position", "转职位"),
    TSIRM_CHANG_LINK_STATUS("tsirm_chang_link_status", "转移环节状态"),
    TSIRM_AGREE_EMP_EXAMINE("tsirm_agree_emp_examine", "录用审批通过"),
    TSIRM_DISAGREE_EMP_EXAMINE("tsirm_disagree_emp_examine", "录用审批不通过"),
    TSIRM_DELETE_EMP_APPFORM("tsirm_delete_emp_appform", "删除录用审批单"),
    TSIRM_REVOKE_EMPLOY_APPFORM("tsirm_revoke_employ_appform", "撤销录用审批单");

    private final String code;

    private final String name;

    OpDefEnum(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}
