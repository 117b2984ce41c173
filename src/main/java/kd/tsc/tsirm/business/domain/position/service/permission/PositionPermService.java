/*
 * Works out which organizations the current user may use for recruitment positions. Positions use
 * the business organization view and admin organizations use the administrative view, and both
 * read the user id from the request context.
 */
package kd.tsc.tsirm.business.domain.position.service.permission;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;

/**
 * 招聘职位的组织权限
 */
public class PositionPermService {

    /** 业务组织视图 */
    private static final String BIZ_ORG_VIEW = "01";

    /** 行政组织视图 */
    private static final String ADMIN_ORG_VIEW = "15";

    private static final PositionPermService INSTANCE = new PositionPermService();

    private static final HRBaseServiceHelper ORG_HELPER = new HRBaseServiceHelper("bos_org");

    /**
     * 权限按当前用户取，不区分实体
     */
    public static PositionPermService getInstance(String entityNumber) {
        return INSTANCE;
    }

    /**
     * 有全部组织权限时返回全部组织
     */
    public List<Long> getPositionHasPermOrgs() {
        AuthorizedOrgResult result = PermissionServiceHelper.getAllPermOrgs(TSCRequestContext.getUserId(), BIZ_ORG_VIEW);
        if (result.isHasAllOrgPerm()) {
            // When the user has permission on every organization, the ids of all rows in bos_org
            // are returned instead of the result's own list.
            return Arrays.stream(ORG_HELPER.query("id", new QFilter[0])).map(org -> org.getLong("id")).collect(Collectors.toList());
        }
        return result.getHasPermOrgs();
    }

    /**
     * Unlike the method above, this returns the raw result, so callers must check isHasAllOrgPerm
     * themselves.
     */
    public AuthorizedOrgResult getPositionHasPermAdminOrgs() {
        return PermissionServiceHelper.getAllPermOrgs(TSCRequestContext.getUserId(), ADMIN_ORG_VIEW);
    }
}
