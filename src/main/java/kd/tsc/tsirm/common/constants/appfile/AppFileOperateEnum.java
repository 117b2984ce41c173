/*
 * Lists the application file operations, each with the operation key and a Chinese name that is
 * localized when read.
 */
package kd.tsc.tsirm.common.constants.appfile;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;

/**
 * 应聘文件操作
 */
public enum AppFileOperateEnum {

    LOCK("lock", "锁定"),
    UNLOCK("unlock", "解锁"),
    ELIMINATE("eliminate", "淘汰"),
    TRANSFER_POS("transferpos", "转职位"),
    CHANGE_STAGE_STATUS("changestagestatus", "转移环节状态"),
    ARCHIVE("archive", "归档"),
    FILTER("filter", "筛选"),
    ARRANGE_INTERVIEW("arrangeaninterview", "安排面试"),
    HIRE_APPROVAL("hireapproval", "录用审批");

    private final String opKey;

    private final String opName;

    AppFileOperateEnum(String opKey, String opName) {
        this.opKey = opKey;
        this.opName = opName;
    }

    public String getOpKey() {
        return opKey;
    }

    /**
     * The Chinese name is the fallback text and the resource key is built from opKey, so ELIMINATE
     * looks up AppFileOperateEnum_eliminate.
     */
    public String getOpName() {
        return ResManager.loadKDString(opName, "AppFileOperateEnum_" + opKey, "tsc-tsirm-common");
    }

    /**
     * Names come in declaration order, one per constant, so the list has nine entries and starts
     * with the name of LOCK.
     */
    public static List<String> getAllOpName() {
        return Arrays.stream(values()).map(AppFileOperateEnum::getOpName).collect(Collectors.toList());
    }
}
