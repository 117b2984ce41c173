package kd.tsc.tsrbd.common.kdstring;

import kd.bos.dataentity.resource.ResManager;

/**
 * Stand-in of the recruitment base module's common texts for this project.
 */
public final class TSCBaseKDString {

    private TSCBaseKDString() {
    }

    public static String dataChangedTip() {
        return ResManager.loadKDString("数据已发生变化，请刷新后重试。", "TSCBaseKDString_0", "tsc-tsrbd-common");
    }
}
