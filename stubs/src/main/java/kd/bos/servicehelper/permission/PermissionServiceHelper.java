package kd.bos.servicehelper.permission;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.runner.DataStore;
import kd.hr.hbp.common.model.AuthorizedOrgResult;

/**
 * Stand-in of the platform's permission service for this project: answers from the store.
 * A super user is a "bos_user" row with "issuperuser" true; the organisations a user may use in an
 * organisation view are the "perm_userorg" rows {user, orgview, org} ("allorg" true: every one).
 */
public final class PermissionServiceHelper {

    private PermissionServiceHelper() {
    }

    public static boolean isSuperUser(Long userId) {
        DynamicObject user = DataStore.find("bos_user", userId);
        return user != null && user.getBoolean("issuperuser");
    }

    public static AuthorizedOrgResult getAllPermOrgs(Long userId, String orgViewType) {
        List<DynamicObject> rows = DataStore.select("perm_userorg",
                row -> new QFilter("user", "=", userId).and("orgview", "=", orgViewType).test(row));
        boolean all = rows.stream().anyMatch(row -> row.getBoolean("allorg"));
        return new AuthorizedOrgResult(all, rows.stream().map(row -> row.getLong("org")).collect(Collectors.toList()));
    }
}
