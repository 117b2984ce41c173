/*
 * Looks up the management record of one position by its id through PositionManageService's shared
 * helper, and returns null when the position has none.
 */
package kd.tsc.tsirm.business.domain.position.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

/**
 * 招聘职位管理信息查询
 */
public class PositionManageServiceHelper {

    public static DynamicObject getManageInfoByPositionBo(long positionId) {
        return PositionManageService.MANAGE_HELPER.queryOne("id,position,posprin,posoridinator,recruproc",
                new QFilter("position", "=", positionId));
    }
}
