package kd.tsc.tsirm.common.constants.appfile;

import java.util.Set;

import com.google.common.collect.ImmutableSet;

/**
 * 应聘文件操作常量
 */
public class AppFileOpConstants {

    /** 需校验黑名单的操作 */
    public static final Set<String> BLACKLIST_OPS = ImmutableSet.of("changestagestatus", "changestageright", "transferpos",
            "transferposright", "arrangeaninterview", "hireapproval", "filter", "validateappfile", "blacklistverify");
}
