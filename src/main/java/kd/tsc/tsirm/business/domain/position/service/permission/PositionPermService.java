package kd.tsc.tsirm.business.domain.position.service.permission;

import java.util.List;

import kd.bos.servicehelper.permission.PermissionServiceHelper;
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

    /**
     * 权限按当前用户取，不区分实体
     */
    public static PositionPermService getInstance(String entityNumber) {
        return INSTANCE;
    }

    public List<Long> getPositionHasPermOrgs() {
        return PermissionServiceHelper.getAllPermOrgs(TSCRequestContext.getUserId(), BIZ_ORG_VIEW).getHasPermOrgs();
    }

    public AuthorizedOrgResult getPositionHasPermAdminOrgs() {
        return PermissionServiceHelper.getAllPermOrgs(TSCRequestContext.getUserId(), ADMIN_ORG_VIEW);
    }
}
