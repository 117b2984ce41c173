/*
 * Checks imported recruitment positions against the current user's permissions and the allowed
 * reference data. For each record it runs, in order, the creating-organization,
 * administrative-organization, recruitment-type and recruitment-scene checks, then the
 * recruitment-process check only when the operation variable operationValue equals "true". Each
 * check passes when its field is empty and adds a fatal error on failure, so one record can
 * collect up to five errors. The remaining records are still checked. Both organization checks let
 * super users through, identified by the request context's user id.
 */
package kd.tsc.tsirm.opplugin.web.validator.position;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.model.AuthorizedOrgResult;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.tsc.tsirm.business.domain.position.service.PositionManageServiceHelper;
import kd.tsc.tsirm.business.domain.position.service.permission.PositionPermService;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;

public class PositionImportValidator extends HRDataBaseValidator {
    @Override
    public void validate() {
        super.validate();
        ExtendedDataEntity[] dataEntities = getDataEntities();
        for (ExtendedDataEntity dataEntity : dataEntities) {
            //组织权限校验-创建组织
            createOrgCheck(dataEntity);
            //组织权限校验-行政组织
            adminOrgCheck(dataEntity);
            //组织权限校验-招聘类型
            reccategoryCheck(dataEntity);
            //组织权限校验-招聘场景
            recrusceneCheck(dataEntity);
            //组织权限校验-招聘流程
            if( this.getOption().getVariables().get("operationValue") != null && HRStringUtils.equals(this.getOption().getVariables().get("operationValue"), "true")){
                recruprocCheck(dataEntity);
            }

        }


    }

    /**
     * An empty creating organization passes. For users who are not super users, the selected
     * organization's id must appear in the list PositionPermService returns as permitted for
     * positions, or the record gets a fatal error.
     */
    private void createOrgCheck(ExtendedDataEntity dataEntity) {
        if(dataEntity.getDataEntity().getDynamicObject("createorg") == null){
            return;
        }
        boolean superUser = PermissionServiceHelper.isSuperUser(TSCRequestContext.getUserId());
        if(!superUser){
            List<Long> orgs = PositionPermService.getInstance(null).getPositionHasPermOrgs();
            Long orgId = dataEntity.getDataEntity().getDynamicObject("createorg").getLong("id");
            if(!orgs.contains(orgId)){
                this.addFatalErrorMessage(dataEntity, ResManager.loadKDString("你没有“创建组织”权限，或数据不可用，请重新选择。",
                        "PositionImportValidator_0", "tsc-tsirm-opplugin", new Object[0]));
            }
        }
    }

    /**
     * Works like createOrgCheck, except that the permission result can grant all organizations, in
     * which case any administrative organization passes before the id list is read.
     */
    private void adminOrgCheck(ExtendedDataEntity dataEntity) {
        if(dataEntity.getDataEntity().getDynamicObject("adminorg") == null){
            return;
        }
        boolean superUser = PermissionServiceHelper.isSuperUser(TSCRequestContext.getUserId());
        if(!superUser){
            AuthorizedOrgResult authorizedOrgResult = PositionPermService.getInstance(null).getPositionHasPermAdminOrgs();
            if(authorizedOrgResult.isHasAllOrgPerm()){
                return;
            }
            List<Long> orgs = authorizedOrgResult.getHasPermOrgs();
            Long orgId = dataEntity.getDataEntity().getDynamicObject("adminorg").getLong("id");
            if(!orgs.contains(orgId)){
                this.addFatalErrorMessage(dataEntity, ResManager.loadKDString("你没有“行政组织”权限，或数据不可用，请重新选择。",
                        "PositionImportValidator_1", "tsc-tsirm-opplugin", new Object[0]));
            }
        }
    }

    /**
     * A filled recruitment type passes only when its number is exactly 1030_S; any other number
     * gives a fatal error.
     */
    private void reccategoryCheck(ExtendedDataEntity dataEntity) {
        DynamicObject reccategory = dataEntity.getDataEntity().getDynamicObject("reccategory");
        if(reccategory == null){
            return;
        }else{
            if(!HRStringUtils.equals("1030_S",reccategory.getString("number"))){
                this.addFatalErrorMessage(dataEntity, ResManager.loadKDString("你没有“招聘类型”权限，或数据不可用，请重新选择。",
                        "PositionImportValidator_2", "tsc-tsirm-opplugin", new Object[0]));
            }
        }
    }

    private void recrusceneCheck(ExtendedDataEntity dataEntity) {
        DynamicObject recruscene = dataEntity.getDataEntity().getDynamicObject("recruscene");
        if(recruscene == null){
            return;
        }else {
            // The scene holds a collection of recruitment types, each reached through its
            // fbasedataid object. The scene passes if any entry's number is 1030_S, so a scene
            // with an empty collection fails.
            DynamicObjectCollection types = recruscene.getDynamicObjectCollection("recruitmentcategory");
            boolean flag = false;
            for(DynamicObject type :types){
                DynamicObject dyn = (DynamicObject)type.get("fbasedataid");
                if(HRStringUtils.equals(dyn.getString("number"),"1030_S")){
                    flag = true;
                }
            }
            if(!flag){
                this.addFatalErrorMessage(dataEntity, ResManager.loadKDString("你没有“招聘场景”权限，或数据不可用，请重新选择。",
                        "PositionImportValidator_3", "tsc-tsirm-opplugin", new Object[0]));
            }
        }
    }
    
    /**
     * Validates the process stored on the position's management record, not a field of the
     * imported record. If there is no management record, or no process on it, the check passes.
     */
    private void recruprocCheck(ExtendedDataEntity dataEntity) {

        DynamicObject manageDyn = PositionManageServiceHelper.getManageInfoByPositionBo(dataEntity.getDataEntity().getLong("id"));
        if(manageDyn == null){
            return;
        }
        DynamicObject recruitCategory = dataEntity.getDataEntity().getDynamicObject("reccategory");
        // Candidate processes must be enabled and must belong to the record's recruitment-type
        // group, or to group 1030 or 1020 when no type is set. When a creating organization is
        // set, they must also fall within the base data visible to that organization.
        QFilter qFilter = new QFilter("enable", "=", "1");
        if(recruitCategory != null){
            qFilter.and("group", "=", recruitCategory.getLong("id"));
        }else{
            qFilter.and("group", "in", new Long[]{1030L,1020L});
        }
        DynamicObject createOrg = dataEntity.getDataEntity().getDynamicObject("createorg");
        if(createOrg != null){
            QFilter createOrgQFilter = BaseDataServiceHelper.getBaseDataFilter("tsrbd_rqmtproc",createOrg.getLong("id"));
            qFilter.and(createOrgQFilter);
        }
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("tsrbd_rqmtproc");

        DynamicObject[] dynamicObjects = hrBaseServiceHelper.query(new QFilter[] { qFilter });
        DynamicObject curRecruproc = manageDyn.getDynamicObject("recruproc");
        if(curRecruproc == null){
            return;
        }
        // The current process passes only if its id matches one of the queried processes; a null
        // or empty query result fails.
        boolean flag = false;
        if(dynamicObjects != null){
            for(DynamicObject dynamicObject : dynamicObjects){
                if(curRecruproc.getLong("id") == dynamicObject.getLong("id")){
                    flag = true;
                }
            }
        }

        if (!flag){
            this.addFatalErrorMessage(dataEntity, ResManager.loadKDString("你没有“招聘流程”权限，或数据不可用，请重新选择。",
                    "PositionImportValidator_4", "tsc-tsirm-opplugin", new Object[0]));
        }
    }

}
