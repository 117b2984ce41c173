/*
 * Collects the application files that failed a hire check, with every reason given for each.
 */
package kd.tsc.tsirm.common.dto.hire;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 入职校验结果：未通过的应聘档案及其原因
 */
public class HireVerifyResult {

    private final Set<Long> failAppFileId = new LinkedHashSet<>();

    private final Map<Long, List<String>> failReason = new LinkedHashMap<>();

    public Set<Long> getFailAppFileId() {
        return failAppFileId;
    }

    public Map<Long, List<String>> getFailReason() {
        return failReason;
    }

    /**
     * The set keeps each failing id once in first-fail order while the map keeps every reason, so
     * two calls for id 5 give one set entry and a list of two reasons. The getters return these
     * same collections, so changes made by callers show up here.
     */
    public void addFail(Long appFileId, String reason) {
        failAppFileId.add(appFileId);
        failReason.computeIfAbsent(appFileId, key -> new ArrayList<>()).add(reason);
    }
}
