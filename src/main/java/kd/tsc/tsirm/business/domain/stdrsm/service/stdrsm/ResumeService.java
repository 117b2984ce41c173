/*
 * Maintains a versioned standard resume. Saving and rolling back first copy the current row into a
 * new history row, and the experience entities named in duplicateEntry are copied along so that
 * each version keeps its own rows. Experience rows are edited and deleted directly against the
 * current version. setDuplicateEntry must be called before saving or rolling back for experience
 * rows to be versioned; with the default empty array only the resume row is copied.
 * ResumeStatusService reuses saveHistoryVersion for its status changes.
 */
package kd.tsc.tsirm.business.domain.stdrsm.service.stdrsm;

import java.util.Arrays;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tsirm.business.domain.stdrsm.helper.StdRsmServiceHelper;

/**
 * 标准简历维护。简历按版本保存：当前版本的id即简历id（boid），历史版本是另存的行（boid指向简历，iscurrentversion为否）；
 * 履历行以stdrsm关联所属版本，duplicateEntry中的履历随版本一起复制
 */
public class ResumeService {

    private String[] duplicateEntry = new String[0];

    private DynamicObject stdRsm;

    public void setDuplicateEntry(String[] duplicateEntry) {
        this.duplicateEntry = duplicateEntry;
    }

    /**
     * 关联要维护的标准简历
     */
    public void init(DynamicObject stdRsm) {
        this.stdRsm = stdRsm;
    }

    /**
     * 保存简历：已有简历先把当前内容存为历史版本
     */
    public void saveResume(DynamicObject resume, long stdRsmId) {
        // A missing current row means a first save, so no history version is written.
        DynamicObject current = StdRsmServiceHelper.getStdRsmDy(stdRsmId);
        if (current != null) {
            saveHistoryVersion(current, duplicateEntry);
        }
        resume.set("iscurrentversion", Boolean.TRUE);
        // The row is saved first to obtain its id, then updated again so that boid equals that id,
        // which marks it as the current version.
        StdRsmServiceHelper.STD_RSM_HELPER.saveOne(resume);
        resume.set("boid", resume.getLong("id"));
        StdRsmServiceHelper.STD_RSM_HELPER.updateOne(resume);
    }

    /**
     * 履历行保存到简历的当前版本下
     */
    public void editResumeEntry(DynamicObject entry, Long stdRsmId) {
        entry.set("stdrsm", stdRsmId);
        // The helper is built from the entry's own entity name, so any experience entity can be
        // passed.
        new HRBaseServiceHelper(entry.getDataEntityType().getName()).saveOne(entry);
    }

    public void deleteResume(DynamicObjectCollection entries, Long stdRsmId) {
        // The entity is taken from the collection's type, and all of its rows are deleted by
        // primary key.
        HRBaseServiceHelper entryHelper = new HRBaseServiceHelper(entries.getDynamicObjectType().getName());
        entryHelper.delete(entries.stream().map(DynamicObject::getPkValue).toArray());
    }

    /**
     * 回滚到历史版本：当前内容先存为历史版本，再以该版本的内容和随版本的履历覆盖简历
     */
    public void hisVersionRollback(Long vid, Long stdRsmId) {
        DynamicObject version = StdRsmServiceHelper.getStdRsmDy(vid);
        DynamicObject current = StdRsmServiceHelper.getStdRsmDy(stdRsmId);
        // The current state is kept as history first, so the rollback itself can be undone. This
        // also copies the current experience rows away before they are deleted below.
        saveHistoryVersion(current, duplicateEntry);
        version.getValues().forEach((field, value) -> {
            // id, boid and iscurrentversion stay with the current row, so it remains the resume's
            // current version after taking the old content.
            if (!"id".equals(field) && !"boid".equals(field) && !"iscurrentversion".equals(field)) {
                current.set(field, value);
            }
        });
        StdRsmServiceHelper.STD_RSM_HELPER.updateOne(current);
        for (String entity : duplicateEntry) {
            HRBaseServiceHelper entryHelper = new HRBaseServiceHelper(entity);
            // Rows are deleted before copying; otherwise the current version would end up with
            // both its own rows and the version's rows.
            entryHelper.deleteByFilter(new QFilter[]{new QFilter("stdrsm", "=", stdRsmId)});
            copyEntries(entryHelper, vid, stdRsmId);
        }
    }

    /**
     * 简历当前内容另存为历史版本，随版本复制的履历指向该版本
     */
    static void saveHistoryVersion(DynamicObject current, String[] duplicateEntry) {
        DynamicObject version = current.copy();
        version.setPkValue(null);
        version.set("boid", current.getLong("id"));
        version.set("iscurrentversion", Boolean.FALSE);
        // The generated id returned by the save becomes the owner of the copied experience rows.
        long vid = (Long) StdRsmServiceHelper.STD_RSM_HELPER.saveOne(version);
        Arrays.stream(duplicateEntry).forEach(entity -> copyEntries(new HRBaseServiceHelper(entity), current.getLong("id"), vid));
    }

    private static void copyEntries(HRBaseServiceHelper entryHelper, long fromVid, long toVid) {
        DynamicObject[] entries = entryHelper.loadDynamicObjectArray(new QFilter[]{new QFilter("stdrsm", "=", fromVid)});
        for (DynamicObject entry : entries) {
            // Clearing the primary key makes the save insert new rows, and this method does not
            // remove the source version's rows.
            entry.setPkValue(null);
            entry.set("stdrsm", toVid);
        }
        entryHelper.save(entries);
    }
}
