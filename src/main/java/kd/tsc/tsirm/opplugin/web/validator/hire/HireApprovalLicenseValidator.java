/*
 * Checks that the employee on each hire approval record holds a valid license, and adds a fatal
 * message naming the person for each one that does not. Employee ids are turned into person index
 * ids through the employee and person entities, and the certificate helper verifies those ids as a
 * batch. Only when it reports FAIL are the ids on its not-existing and exception lists mapped back
 * to employees and compared with each record's employee. Saved records are reloaded by id to read
 * their employee; when no entity has a non-zero id, the first entity's own employee is checked
 * instead.
 */
package kd.tsc.tsirm.opplugin.web.validator.hire;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.tsc.tsirm.business.license.TSIRMCertCommonHelper;
import kd.tsc.tsrbd.business.domain.common.service.ServiceHelperCache;

/**
 * @description 入职人员许可校验Validator
 */
public class HireApprovalLicenseValidator extends HRDataBaseValidator {

    /**
     * Class-wide helpers for the person and employee entities, shared by every instance and used
     * by getpidAndEmpIdMap.
     */
    private static HRBaseServiceHelper PERSONHELPER = new HRBaseServiceHelper("hrpi_person");

    private static HRBaseServiceHelper EMPHELPER = new HRBaseServiceHelper("hrpi_employee");

    @Override
    public void validate() {
        ExtendedDataEntity[] hireDataEntities = this.getDataEntities();
        // Null or empty input returns with no lookup.
        if(hireDataEntities == null || hireDataEntities.length <= 0){
            return;
        }
        //员工id
        List<Long> empIds = new ArrayList<>(hireDataEntities.length);
        Set<Long> idList = new HashSet<>(hireDataEntities.length);
        for (ExtendedDataEntity hireExtendedDataEntity: hireDataEntities){
            DynamicObject dyo = hireExtendedDataEntity.getDataEntity();
            Long pkValue = dyo.getLong("id");
            // Null and zero ids are left out; if all are left out, the else branch is taken.
            if (pkValue != null && !pkValue.equals(0L)){
                idList.add(pkValue);
            }
        }
        if(idList != null && !idList.isEmpty()){
            DynamicObject[] hireData = ServiceHelperCache.getHrBaseServiceHelper("tsirm_hireapprovalsg").loadDynamicObjectArray(idList.toArray());
            Map<Long, DynamicObject>  hireMap = new HashMap<>(hireData.length);
            for(DynamicObject hireDynamicObject :hireData){
                DynamicObject employee = hireDynamicObject.getDynamicObject("employee");
                // Each loaded record adds its employee id, so the list can hold one employee more
                // than once. hireMap, keyed by hire id, links each entity back to its loaded
                // record.
                empIds.add((Long)employee.getPkValue());
                hireMap.put((Long)hireDynamicObject.getPkValue(),hireDynamicObject);
            }
            Map<Long, Long> pidAndEmpIdMap = getpidAndEmpIdMap(empIds);
            List<Long> pids = new ArrayList<>(pidAndEmpIdMap.keySet());
            // The result is read by key: STATE, and on FAIL, the NEXISTID and EXCEPTID lists of
            // person index ids.
            Map<String, Object> licenseMap = TSIRMCertCommonHelper.verifyCertByPid("2+TXFE9NU13A", "tsirm_stdrsm", pids);
            // Any STATE other than FAIL adds no message for any entity.
            if("FAIL".equals(licenseMap.get("STATE"))){
                //过滤后的信息
                Map<Long, Long> empIdAndPidMap = getNotExistAndExceptionEmpIds(licenseMap, pidAndEmpIdMap, hireDataEntities.length);
                // The returned map is looked up by pid in validateLicense to find the person's
                // name.
                Map<Long, DynamicObject> personDyoMap = TSIRMCertCommonHelper.getPersonByPids(new ArrayList<>(empIdAndPidMap.values()));
                for(ExtendedDataEntity hireDataEntity:hireDataEntities){
                    //校验许可
                    validateLicense(empIdAndPidMap,personDyoMap,hireDataEntity,hireMap);
                }
            }
        }else{
            // On this path only the first entity is examined, and its employee comes from the
            // in-memory data rather than a stored record.
            Long empId = (Long)this.getDataEntities()[0].getDataEntity().getDynamicObject("employee").getPkValue();
            empIds.add(empId);
            Map<Long, Long> pidAndEmpIdMap = getpidAndEmpIdMap(empIds);
            List<Long> pids = new ArrayList<>(pidAndEmpIdMap.keySet());
            Map<String, Object> licenseMap = TSIRMCertCommonHelper.verifyCertByPid("2+TXFE9NU13A", "tsirm_stdrsm", pids);
            if("FAIL".equals(licenseMap.get("STATE"))){
                //过滤后的信息
                Map<Long, Long> empIdAndPidMap = getNotExistAndExceptionEmpIds(licenseMap, pidAndEmpIdMap, hireDataEntities.length);
                Map<Long, DynamicObject> personDyoMap = TSIRMCertCommonHelper.getPersonByPids(new ArrayList<>(empIdAndPidMap.values()));
                //校验许可
                validateLicense(empIdAndPidMap,personDyoMap,this.getDataEntities()[0]);
            }
        }
    }

    /**
     * 校验已加载入职单对应员工的许可
     * @param empIdAndPidMap
     * @param personDyoMap
     * @param hireDataEntity
     * @param hireMap
     */
    private void validateLicense( Map<Long,Long> empIdAndPidMap,Map<Long,DynamicObject> personDyoMap,ExtendedDataEntity hireDataEntity,Map<Long, DynamicObject> hireMap){
        // The entity's primary key indexes hireMap, so it must be among the loaded records.
        DynamicObject hireDynamicObject = hireMap.get((Long)hireDataEntity.getDataEntity().getPkValue());
        Long empId = (Long)hireDynamicObject.getDynamicObject("employee").getPkValue();
        // An employee absent from the failure map passed the license check and gets no message.
        if(empIdAndPidMap.containsKey(empId)){
            Long pid = empIdAndPidMap.get(empId);
            String name = "";
            DynamicObject person = personDyoMap.get(pid);
            // The name stays empty when no person was returned, and the message is built with that
            // empty name.
            if(person != null){
                name = person.getString("name");
            }
            String message = TSIRMCertCommonHelper.getExceptionMsg(name);
            this.addFatalErrorMessage(hireDataEntity,message);
        }
    }

    /**
     * 校验当前入职单对应员工的许可
     * @param empIdAndPidMap
     * @param personDyoMap
     * @param hireDataEntity
     */
    private void validateLicense(Map<Long,Long> empIdAndPidMap,Map<Long,DynamicObject> personDyoMap,ExtendedDataEntity hireDataEntity){
        // Reads the employee straight from the passed entity, for the path where no stored record
        // was loaded.
        DynamicObject hireDynamicObject = hireDataEntity.getDataEntity();
        Long empId = (Long)hireDynamicObject.getDynamicObject("employee").getPkValue();
        if(empIdAndPidMap.containsKey(empId)){
            Long pid = empIdAndPidMap.get(empId);
            String name = "";
            DynamicObject person = personDyoMap.get(pid);
            if(person != null){
                name = person.getString("name");
            }
            String message = TSIRMCertCommonHelper.getExceptionMsg(name);
            this.addFatalErrorMessage(hireDataEntity,message);
        }
    }

    /**
     * 获取许可不存在或异常的员工id与pid对应关系
     * @param licenseMap
     * @param pidAndEmpIdMap
     * @param initialCapacity
     */
    private Map<Long,Long> getNotExistAndExceptionEmpIds(Map<String, Object> licenseMap,Map<Long, Long> pidAndEmpIdMap,int initialCapacity){
        // Keys are employee ids and values are the failing pids; the capacity is the entity count.
        Map<Long,Long> empIdAndPidMap = new HashMap<>(initialCapacity);
        List<Long> nexistids = (List)licenseMap.get("NEXISTID");
        List<Long> exceptids = (List)licenseMap.get("EXCEPTID");
        if(nexistids != null && nexistids.size()>0){
            for (Long pid:nexistids){
                // Example: NEXISTID [101] with pidAndEmpIdMap {101→5} stores 5→101. A pid on both
                // lists is written twice with the same value.
                empIdAndPidMap.put(pidAndEmpIdMap.get(pid),pid);
            }
        }
        if(exceptids != null && exceptids.size()>0){
            for (Long pid:exceptids){
                empIdAndPidMap.put(pidAndEmpIdMap.get(pid),pid);
            }
        }
        return empIdAndPidMap;
    }

    /**
     * 获取pid与员工id对应关系
     * @param empIds
     */
    private Map<Long,Long> getpidAndEmpIdMap(List<Long> empIds){
        // All employees for the given ids are loaded in one query; an empty result returns an
        // empty map.
        DynamicObject[] emps = EMPHELPER.loadDynamicObjectArray(new QFilter[]{new QFilter("id","in",empIds)});
        if(emps != null && emps.length > 0){
            Map<Long,Long> pidAndEmpIdMap = new HashMap<>(emps.length);
            // Each employee's person id maps to the employee id, so a person with two employees
            // keeps only the last one read.
            Map<Long,Long> personIdAndEmpIdMap = new HashMap<>(emps.length);
            for(DynamicObject emp:emps){
                Long empId = (Long) emp.getPkValue();
                Long personId = (Long)emp.getDynamicObject("person").getPkValue();
                personIdAndEmpIdMap.put(personId,empId);
            }
            List<Long> personids = new ArrayList<>(personIdAndEmpIdMap.keySet());
            // Persons are loaded in one query, and each personindexid becomes a key pointing at
            // the employee found through that person's id.
            DynamicObject[] persons = PERSONHELPER.loadDynamicObjectArray(new QFilter[]{new QFilter("id","in",personids)});
            if(persons !=null && persons.length > 0){
                for(DynamicObject person:persons){
                    Long personId = (Long)person.getPkValue();
                    pidAndEmpIdMap.put(person.getLong("personindexid"),personIdAndEmpIdMap.get(personId));
                }
            }
            return pidAndEmpIdMap;
        }
        return new HashMap<>(1);
    }
}
