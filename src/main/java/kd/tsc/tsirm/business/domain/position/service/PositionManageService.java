/*
 * Keeps one management record per recruitment position, holding its principal, coordinator and
 * recruitment process. Saving looks up the existing record through PositionManageServiceHelper,
 * which queries through the shared MANAGE_HELPER. Deleting removes every record that points at the
 * given positions.
 */
package kd.tsc.tsirm.business.domain.position.service;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 招聘职位管理信息（负责人、协调人、招聘流程）
 */
public class PositionManageService {

    private static final PositionManageService INSTANCE = new PositionManageService();

    static final HRBaseServiceHelper MANAGE_HELPER = new HRBaseServiceHelper("tsirm_positionmanage");

    /**
     * These fields are copied one to one from the position onto its management record, and the
     * same names are used on both entities.
     */
    private static final String[] MANAGE_FIELDS = {"posprin", "posoridinator", "recruproc"};

    public static PositionManageService getInstance() {
        return INSTANCE;
    }

    /**
     * 每个职位一条管理记录：没有则新增，有则更新
     */
    public void savePositionManage(DynamicObject[] positions) {
        for (DynamicObject position : positions) {
            DynamicObject manage = PositionManageServiceHelper.getManageInfoByPositionBo(position.getLong("id"));
            // When the position has no record yet, a new empty one is created and linked to the
            // position id before the fields are copied.
            if (manage == null) {
                manage = MANAGE_HELPER.generateEmptyDynamicObject();
                manage.set("position", position.getLong("id"));
            }
            for (String field : MANAGE_FIELDS) {
                manage.set(field, position.copy().get(field));
            }
            // Each position is queried and saved separately, so a batch of n positions costs n
            // lookups and n saves.
            MANAGE_HELPER.saveOne(manage);
        }
    }

    public void deletePositionManages(DynamicObject[] positions) {
        List<Object> positionIds = Arrays.stream(positions).map(DynamicObject::getPkValue).collect(Collectors.toList());
        MANAGE_HELPER.deleteByFilter(new QFilter[]{new QFilter("position", "in", positionIds)});
    }
}
