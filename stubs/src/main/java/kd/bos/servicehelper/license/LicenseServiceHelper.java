package kd.bos.servicehelper.license;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.runner.Outbox;

/**
 * Stand-in of the platform's licence service for this project. It always refuses: no person
 * holds a licence, none can be assigned and none released. No key, setting or input makes it grant.
 */
public final class LicenseServiceHelper {

    private LicenseServiceHelper() {
    }

    /** Verify: STATE FAIL, every person asked about (0 included) not existing in the licence; a request naming nobody is refused with empty lists. */
    public static Map<String, Object> verifyPersonCert(String appId, String entityNumber, List<Long> pids) {
        Outbox.record("license.verify", appId, entityNumber, pids);
        Map<String, Object> result = refusal("NOTEXIST", "许可校验失败：人员未分配许可。");
        result.put("NEXISTID", new ArrayList<>(pids));
        result.put("EXCEPTID", new ArrayList<Long>());
        return result;
    }

    /** Assign licences: refused. */
    public static Map<String, Object> assignPersonCert(String appId, String entityNumber, List<Long> pids) {
        Outbox.record("license.assign", appId, entityNumber, pids);
        return refusal("REFUSED", "许可服务拒绝分配许可，请联系系统管理员。");
    }

    /** Release licences: refused, nothing was granted. */
    public static Map<String, Object> releasePersonCert(String appId, String entityNumber, List<Long> pids) {
        Outbox.record("license.release", appId, entityNumber, pids);
        return refusal("REFUSED", "许可服务拒绝释放许可：未分配许可。");
    }

    private static Map<String, Object> refusal(String infoType, String message) {
        Map<String, Object> result = new LinkedHashMap<>();
        Map<String, String> data = new LinkedHashMap<>();
        data.put("infoType", infoType);
        data.put("message", message);
        result.put("STATE", "FAIL");
        result.put("DATA", data);
        result.put("MSG", message);
        return result;
    }
}
