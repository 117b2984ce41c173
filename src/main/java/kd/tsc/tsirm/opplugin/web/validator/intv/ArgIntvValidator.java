/*
 * Validates interview arrangements of the "tsirm_argintv" entity before they are saved. validate()
 * walks each data entity and checks the first round's groups (interviewers, address for the
 * interview method, date and time), then the notification settings for receptionist, candidate and
 * interviewer, then the stored interview status and the IntvCheckHelper state checks. Each failed
 * check adds an error message and clears one flag that is shared across all entities. Only when
 * that flag is still set after the whole batch does mustPhoneOREmail run, adding warnings for
 * recipients who lack an email or phone. The static admin-division helpers are separate checks
 * that validate() does not call.
 */
package kd.tsc.tsirm.opplugin.web.validator.intv;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.tsc.tsirm.business.domain.intv.service.ArgIntvHelper;
import kd.tsc.tsirm.business.domain.intv.service.BosUserServiceHelper;
import kd.tsc.tsirm.business.domain.intv.service.IntervEvalHelper;
import kd.tsc.tsirm.business.domain.intv.service.intvcheck.IntvCheckHelper;
import kd.tsc.tsirm.business.domain.intv.service.intvcheck.IntvCheckResultEntity;
import kd.tsc.tsirm.common.enums.TSIRMPreDataEnum;
import kd.tsc.tsirm.common.util.IntvDateUtil;
import kd.tsc.tsrbd.common.enums.CfgMsgRecvType;
import kd.tsc.tsrbs.common.utils.Num2ChUtils;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

public class ArgIntvValidator extends HRDataBaseValidator {

    /**
     * The name must be non-blank. It then passes if checkAdminDivision accepts the id, and
     * otherwise if the name contains a special region name. Because of the || order, the database
     * load inside checkAdminDivision happens before the name check is tried.
     */
    public static boolean checkAdmindivisionNameByName(String admindivisionName, String admindivisionId) {
        // A division with a name passes when it is a city or at level 2 and above, or when it is
        // one of the special regions.
        return !HRStringUtils.isBlank(admindivisionName)
                && (checkAdminDivision(admindivisionId)
                || checkSpecialAdmindivision(admindivisionName));
    }

    /**
     * Substring match against three localized region names. The name must be non-null here,
     * because contains is called on it directly.
     */
    public static boolean checkSpecialAdmindivision(String admindivisionName) {
        return admindivisionName.contains(ResManager.loadKDString("香港", "HongKong", "tsc-tsirm-opplugin"))
                || admindivisionName.contains(ResManager.loadKDString("澳门", "Macao", "tsc-tsirm-opplugin"))
                || admindivisionName.contains(ResManager.loadKDString("台湾", "Taiwan", "tsc-tsirm-opplugin"));
    }

    @Override
    public void initializeConfiguration() {
        // The base configuration is set up first, so that the entity key assigned next is not
        // replaced by it.
        super.initializeConfiguration();
        this.entityKey = "tsirm_argintv";
    }

    public String getEntityKey() {
        return this.entityKey;
    }

    @Override
    public void validate() {
        // The flag is declared once, outside the entity loop. A failure on any entity therefore
        // disables the contact-detail warnings for every entity in the batch.
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        ArgIntvHelper argIntvHelper = new ArgIntvHelper();
        // The missing-interview-info message is reused for three cases: no entity, no round, and
        // no group.
        String errorMessage1 = ResManager.loadKDString("请填写“面试信息”。", "ArgIntvValidator_13", "tsc-tsirm-opplugin");
        boolean ifValidatePass = true;
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject entity = dataEntity.getDataEntity();
            if (Objects.isNull(entity)) {
                addErrorMessage(dataEntity, ResManager.loadKDString(errorMessage1,
                        "ArgIntvValidator_13", "tsc-tsirm-opplugin"));
                ifValidatePass = false;
            }else {
                // After a missing round list the loop continues, because the group checks below
                // need roundList.get(0).
                DynamicObjectCollection roundList = entity.getDynamicObjectCollection("tsirm_intvroundentry");
                if (CollectionUtils.isEmpty(roundList)) {
                    addErrorMessage(dataEntity, ResManager.loadKDString(errorMessage1,
                            "ArgIntvValidator_13", "tsc-tsirm-opplugin"));
                    ifValidatePass = false;
                    continue;
                }
                // Only the first round is examined; any further rounds are not validated here.
                DynamicObject round = roundList.get(0);
                DynamicObjectCollection groupList = round.getDynamicObjectCollection("tsirm_intvgroupentry");
                // There is no continue after this error, so the remaining checks still run. The
                // interviewer loop simply does nothing for an empty collection.
                if (CollectionUtils.isEmpty(groupList)) {
                    addErrorMessage(dataEntity, ResManager.loadKDString(errorMessage1,
                            "ArgIntvValidator_13", "tsc-tsirm-opplugin"));
                    ifValidatePass = false;
                }
                int groupListSize = groupList.size();
                // Groups are numbered from one in the messages. For example, index 0 is reported
                // as group 1, converted by Num2ChUtils.toCH.
                for (int i = 0; i < groupListSize; i++) {
                    DynamicObject object = groupList.get(i);
                    // The checks are exclusive per group. An empty interviewer list is reported as
                    // missing, and only a non-empty list is tested against the limit of 10.
                    if (isIntverNull(object)) {
                        addErrorMessage(dataEntity,
                                ResManager.loadKDString("请填写第{0}组面试官",
                                        "ArgIntvValidator_141", "tsc-tsirm-opplugin", Num2ChUtils.toCH(i + 1)));
                        ifValidatePass = false;
                    }else if (isIntverOverMaxSize(object)){
                        addErrorMessage(dataEntity,
                                ResManager.loadKDString("第{0}组最多可选择{1}个面试官。",
                                        "ArgIntvValidator_42", "tsc-tsirm-opplugin", Num2ChUtils.toCH(i + 1), 10));
                        ifValidatePass = false;
                    }
                }
                // Address checks depend on the interview method. KEY_1010 requires an address
                // detail on every group, and KEY_1040 requires both video addresses. Any other
                // method, or no method, skips address checks.
                if (!HRObjectUtils.isEmpty(round.getDynamicObject("interviewmethod"))){
                    if (TSIRMPreDataEnum.KEY_1010.getId().equals(round.getDynamicObject("interviewmethod").getLong("id"))){
                        // anyMatch stops at the first offending group, so a single message is
                        // added however many groups lack an address.
                        if (groupList.stream().anyMatch(this::isAddressDetailNull)){
                            addErrorMessage(dataEntity,
                                    ResManager.loadKDString("请填写“面试地址”。", "ArgIntvValidator_32", "tsc-tsirm-opplugin"));
                            ifValidatePass = false;
                        }
                    }else if (TSIRMPreDataEnum.KEY_1040.getId().equals(round.getDynamicObject("interviewmethod").getLong("id"))){
                        if (groupList.stream().anyMatch(this::isCadidateVideoAddrNull)){
                            addErrorMessage(dataEntity,
                                    ResManager.loadKDString("请填写候选人的视频面试地址。","ArgIntvValidator_16", "tsc-tsirm-opplugin"));
                            ifValidatePass = false;
                        }
                        if (groupList.stream().anyMatch(this::isIntverVideoAddrNull)){
                            addErrorMessage(dataEntity,
                                    ResManager.loadKDString("请填写面试官视频面试地址。","ArgIntvValidator_17", "tsc-tsirm-opplugin"));
                            ifValidatePass = false;
                        }
                    }
                }

                // The date, duration and range checks each add at most one message per entity,
                // covering all groups together.
                if (groupList.stream().anyMatch(this::isIntvStartTimeNull)){
                    addErrorMessage(dataEntity,
                            ResManager.loadKDString("请填写“面试时间”。", "ArgIntvValidator_18", "tsc-tsirm-opplugin"));
                    ifValidatePass = false;
                }
                if (groupList.stream().anyMatch(this::isIntvEndTimeNull)){
                    addErrorMessage(dataEntity,
                            ResManager.loadKDString("请填写“面试时长”。", "ArgIntvValidator_19", "tsc-tsirm-opplugin"));
                    ifValidatePass = false;
                }
                // A group with no date is not flagged here, because isIntvTimeRangeOverCurrent
                // returns false for it. The missing date is reported by the start-time check
                // above.
                if(groupList.stream().anyMatch(this::isIntvTimeRangeOverCurrent)){
                    addErrorMessage(dataEntity,
                            ResManager.loadKDString("日期不在有效范围内", "ArgIntvValidator_31", "tsc-tsirm-opplugin"));
                    ifValidatePass = false;
                }

                String receContentNotEmpty = ResManager.loadKDString("请填写接待人邮件内容。", "ArgIntvValidator_1", "tsc-tsirm-opplugin");
                String receThemeNotEmpty = ResManager.loadKDString("请填写接待人邮件主题。", "ArgIntvValidator_5", "tsc-tsirm-opplugin");
                // The three notification validators return booleans instead of stopping, so errors
                // for receptionist, candidate and interviewer can all appear together.
                boolean reception = validateReception(dataEntity, entity, receContentNotEmpty, receThemeNotEmpty);
                if (!reception){
                    ifValidatePass = false;
                }

                String tipContentNotEmpty = ResManager.loadKDString("请填写候选人邮件内容。", "ArgIntvValidator_2", "tsc-tsirm-opplugin");
                String tipThemeNotEmpty = ResManager.loadKDString("请填写候选人邮件主题。", "ArgIntvValidator_6", "tsc-tsirm-opplugin");
                boolean candidate = validateCandidate(dataEntity, entity, tipContentNotEmpty, tipThemeNotEmpty);
                if (!candidate){
                    ifValidatePass = false;
                }

                String intvContentNotEmpty = ResManager.loadKDString("请填写面试官邮件内容。","ArgIntvValidator_3","tsc-tsirm-opplugin");
                String intvThemeNotEmpty = ResManager.loadKDString("请填写面试官邮件主题。","ArgIntvValidator_7","tsc-tsirm-opplugin");
                boolean interviewer = validateInterviewer(dataEntity, entity, intvContentNotEmpty, intvThemeNotEmpty);
                if (!interviewer){
                    ifValidatePass = false;
                }

                // The stored record is re-read by id, so the check uses the persisted status
                // rather than the form's copy. If no stored record is found, the check passes.
                DynamicObject newEntity = argIntvHelper.selectIntvStatusById(entity.getLong("id"));
                String interviewstatus = HRObjectUtils.isEmpty(newEntity) ? null : newEntity.getString("interviewstatus");
                // 校验面试记录的状态是否被修改
                if (!HRObjectUtils.isEmpty(newEntity) && !"A".equals(interviewstatus)){
                    addErrorMessage(dataEntity, ResManager.loadKDString("当前面试不可修改，请刷新页面",
                            "ArgIntvValidator_43", "tsc-tsirm-opplugin"));
                    ifValidatePass = false;
                }

                // validateStat runs after all field checks, so its state errors are added
                // alongside any field errors.
                if (!validateStat(dataEntity, entity)){
                    ifValidatePass = false;
                }

            }
        }
        for (ExtendedDataEntity dataEntity : dataEntities) {
            // This test repeats for every entity, but the flag is global. Either every entity gets
            // contact-detail warnings or none does.
            if (ifValidatePass){
                mustPhoneOREmail(dataEntity, dataEntity.getDataEntity());
            }
        }
    }


    /**
     * Four independent checks from IntvCheckHelper. They are interview state, each candidate's
     * interview state, start time, and evaluation state. Each one runs even when an earlier one
     * failed, so several messages can be added.
     */
    public boolean validateStat(ExtendedDataEntity dataEntity, DynamicObject entity){
        boolean result=true;
        // 校验：面试状态，非未面试一下，不能修改面试
        IntvCheckResultEntity checkIntvStateRes = IntvCheckHelper.checkIntvState(entity.getLong("id"));
        if (!checkIntvStateRes.isCheckResult()){
            addErrorMessage(dataEntity,
                    ResManager.loadKDString("当前面试已完成或已取消，不可修改。", "ArgIntvValidator_8", "tsc-tsrbs-opplugin"));
            result = false;
        }
        // 校验：候选人面试状态，是否为未面试，如果不是，不可修改面试
        List<IntvCheckResultEntity> checkIntvCandateStateRes = IntvCheckHelper.checkIntvCandateState(entity);
        // Each failed candidate result supplies its own message, so one message is added per
        // failing candidate.
        for (int i = 0; i < checkIntvCandateStateRes.size(); i++) {
            if (!checkIntvCandateStateRes.get(i).isCheckResult()){
                addErrorMessage(dataEntity, checkIntvCandateStateRes.get(i).getCheckMessage());
                result = false;
            }
        }
        // 校验面试时间
        IntvCheckResultEntity intvCheckResult = IntvCheckHelper.checkIntvStartTime(entity.getLong("id"));
        if (!intvCheckResult.isCheckResult()){
            addErrorMessage(dataEntity,
                    ResManager.loadKDString("面试已结束，不可修改", "ArgIntvValidator_9", "tsc-tsrbs-opplugin"));
            result = false;
        }
        // 校验面试评价状态，是否为 未评价，如果不是 不可修改面试
        IntvCheckResultEntity checkIntvevlState = IntvCheckHelper.checkIntvevlState(entity.getLong("id"));
        if (!checkIntvevlState.isCheckResult()){
            addErrorMessage(dataEntity,
                    ResManager.loadKDString("面试已存在评价不可修改。", "ArgIntvValidator_10", "tsc-tsrbs-opplugin"));
            result = false;
        }
        return result;
    }

    /**
     * A null group counts as missing. StringUtils.isEmpty treats null and "" as missing but keeps
     * whitespace-only values.
     */
    public boolean isIntverVideoAddrNull(DynamicObject group){
        if (Objects.isNull(group)) {
            return true;
        }
        String intverVideoAddr = group.getString("intvervedioaddress");
        return StringUtils.isEmpty(intverVideoAddr);
    }

    /**
     * The same rule as the interviewer address, applied to the candidate's video address field.
     */
    public boolean isCadidateVideoAddrNull(DynamicObject group){
        if (Objects.isNull(group)) {
            return true;
        }
        String cadidateVideoAddr = group.getString("candatevedioaddress");
        return StringUtils.isEmpty(cadidateVideoAddr);
    }

    /**
     * Starts from whether an id was given, then loads the division by that id. The division fails
     * only when its level is below 2 and it is not a city. For example, level 1 non-city fails,
     * level 1 city passes, and level 2 passes.
     */
    public static boolean checkAdminDivision(String adminDivisionId) {
        boolean res = HRStringUtils.isNotEmpty(adminDivisionId);

        // 级别低于2且不是城市的行政区域不通过
        HRBaseServiceHelper helper = new HRBaseServiceHelper("bd_admindivision");
        DynamicObject adminDivision = helper.loadSingle(adminDivisionId);

        // Reading the level requires the load above to have returned a division for the id.
        int level = adminDivision.getInt("level");
        if (level < 2 && (!adminDivision.getBoolean("iscity"))) {
            res = false;
        }
        return res;
    }

    /**
     * 校验面试地址是否为空
     */
    public boolean isIntvLocationNull(DynamicObject group) {
        if (Objects.isNull(group)) {
            return true;
        }

        String intvLocation = group.getString("interviewlocation");
        return StringUtils.isEmpty(intvLocation);
    }

    /**
     * The address detail is a reference object, so missing means the reference is null, not an
     * empty string.
     */
    public boolean isAddressDetailNull(DynamicObject group) {
        if (Objects.isNull(group)) {
            return true;
        }
        DynamicObject addressDetail = group.getDynamicObject("addressdetail");
        return addressDetail == null;
    }

    /**
     * 校验面试时长是否为空
     */
    public boolean isIntvEndTimeNull(DynamicObject group) {
        if (Objects.isNull(group)) {
            return true;
        }
        int intvStartTime = group.getInt("intvstarttime");
        int intvEndTime = group.getInt("intvendtime");
        return 0 == intvEndTime || intvEndTime == intvStartTime;
    }

    /**
     * 校验面试时间是否为空
     */
    public boolean isIntvStartTimeNull(DynamicObject group) {
        if (Objects.isNull(group)) {
            return true;
        }
        Date intvDate = group.getDate("intvdate");
        return Objects.isNull(intvDate);
    }

    /**
     * Builds start and end instants from the date and each stored time value with IntvDateUtil.
     * The group fails if either instant is already earlier than now.
     */
    public boolean isIntvTimeRangeOverCurrent(DynamicObject group){
        if (Objects.isNull(group)) {
            return true;
        }
        long intvStartTime = group.getLong("intvstarttime");
        long intvEndTime = group.getLong("intvendtime");
        Date date = group.getDate("intvdate");
        if(!Objects.isNull(date)){
            Date intvDateTimeStart = IntvDateUtil.getIntvDateTime(date, intvStartTime);
            Date intvDateTimeEnd = IntvDateUtil.getIntvDateTime(date, intvEndTime);
            // Each comparison creates its own Date, so "now" is sampled twice; the two values can
            // differ by the time between the calls.
            return intvDateTimeStart.before(new Date()) || intvDateTimeEnd.before(new Date());
        }
        return false;
    }

    /**
     * 校验面试官是否为空
     */
    public boolean isIntverNull(DynamicObject group) {
        // A null or empty interviewer collection counts as missing.
        if (Objects.isNull(group)) {
            return true;
        }
        DynamicObjectCollection intverList = group.getDynamicObjectCollection("intver");
        return CollectionUtils.isEmpty(intverList);
    }


    /**
     * The limit is strictly greater than 10: ten interviewers pass and eleven fail. The error
     * message in validate() repeats the literal 10, so the two must change together.
     */
    public boolean isIntverOverMaxSize(DynamicObject group) {
        if (Objects.isNull(group)) {
            return true;
        }
        DynamicObjectCollection intverList = group.getDynamicObjectCollection("intver");
        // This is reached only after isIntverNull returned false, so the collection is known to be
        // non-empty here.
        return intverList.size() > 10;
    }


    public boolean validateInterviewer(ExtendedDataEntity dataEntity, DynamicObject entity, String intvContentNotEmpty, String intvThemeNotEmpty){
        boolean result = true;
        // 通知面试官
        boolean intvNotice = entity.getBoolean("noticeinterviewer");
        // 面试官邮件
        boolean intvEmail = entity.getBoolean("intvchkmailsend");
        // 面试官发送短信
        boolean intvSms = entity.getBoolean("intvchksmssend");
        // With notification on but neither channel chosen, the method returns at once. Content and
        // subject errors are then not reported until a channel is picked.
        if (intvNotice && !intvEmail  && !intvSms){
            addErrorMessage(dataEntity,
                    ResManager.loadKDString("已打开“面试官通知”，请选择“通知方式”。", "ArgIntvValidator_35", "tsc-tsirm-opplugin"));
            result = false;
            return result;
        }
        // 面试官邮件
        if (intvNotice && intvEmail){
            // Null fields become "" so the trims and replaces below never see null.
            String interivewer = entity.getString("txtmailinterviewer_tag") == null ? "" : entity.getString("txtmailinterviewer_tag").trim();
            String intvTheme = entity.getString("intetheme") == null ? "" : entity.getString("intetheme").trim();
            // Paragraph tags are stripped before the emptiness test. For example, "<p><br></p>"
            // becomes "<br>", which is then treated as empty content.
            interivewer = interivewer.replace("<p>", "").replace("</p>", "").trim();
            if (HRStringUtils.isBlank(interivewer) || "<br>".equals(interivewer)) {
                addErrorMessage(dataEntity, intvContentNotEmpty);
                result = false;
            }
            // The length limit is applied to the text after the paragraph tags are stripped, so
            // markup left inside still counts toward the 10000 characters.
            if (!HRStringUtils.isBlank(interivewer) && interivewer.length() > 10000){
                addErrorMessage(dataEntity,
                        ResManager.loadKDString("邮件内容请保持在10000字以内。",
                                "ArgIntvValidator_22","tsc-tsirm-opplugin"));
                result = false;
            }
            // The placeholder text is loaded through ResManager, so the count matches the
            // localized placeholder. Zero or one occurrence is allowed and two or more fail.
            int countMatches = org.apache.commons.lang3.StringUtils.countMatches(interivewer, ResManager.loadKDString("{面试安排表}","ArgIntvValidator_24","tsc-tsirm-opplugin"));
            if (countMatches > 1){
                addErrorMessage(dataEntity,
                        ResManager.loadKDString("面试官邮件中只能有一个{面试安排表}。",
                                "ArgIntvValidator_26","tsc-tsirm-opplugin"));
                result = false;
            }
            if (HRStringUtils.isBlank(intvTheme)){
                addErrorMessage(dataEntity, intvThemeNotEmpty);
                result = false;
            }
        }
        // 面试官短信
        if (intvNotice && intvSms){
            String interviewerSmsContent = entity.getString("sms_intv_richtext") == null ? "" : entity.getString("sms_intv_richtext").trim();
            if (HRStringUtils.isBlank(interviewerSmsContent)){
                addErrorMessage(dataEntity,
                        ResManager.loadKDString("请填写面试官短信内容。", "ArgIntvValidator_28", "tsc-tsirm-opplugin"));
                result = false;
            }
        }
        return result;

    }


    public boolean validateCandidate(ExtendedDataEntity dataEntity, DynamicObject entity, String tipContentNotEmpty, String tipThemeNotEmpty){
        boolean result = true;
        // 通知候选人
        boolean notice = entity.getBoolean("noticecopiedperson");
        // 候选人邮件
        boolean email = entity.getBoolean("candchkmailsend");
        // 候选人短信
        boolean sms = entity.getBoolean("candchksmssend");
        // The same early return as for interviewers. When notification is on with no channel, only
        // the channel message is added.
        if (notice && !email && !sms){
            addErrorMessage(dataEntity,
                    ResManager.loadKDString("已打开“候选人通知”，请选择至少一个“通知方式”。", "ArgIntvValidator_36", "tsc-tsirm-opplugin"));
            result = false;
            return result;
        }
        // 候选人邮件
        if (notice && email){
            // Uses the same null-to-empty and tag-stripping steps as the interviewer mail, so
            // "<p><br></p>" also counts as empty here.
            String candidate = entity.getString("txtmailcandidate_tag") == null ? "" : entity.getString("txtmailcandidate_tag").trim();
            String copiTheme = entity.getString("copitheme") == null ? "" : entity.getString("copitheme").trim();
            candidate = candidate.replace("<p>", "").replace("</p>", "").trim();
            if (HRStringUtils.isBlank(candidate) || "<br>".equals(candidate)) {
                addErrorMessage(dataEntity, tipContentNotEmpty);
                result = false;
            }
            // Candidate mail has the length limit but no placeholder count check, unlike the
            // interviewer and receptionist mails.
            if (!HRStringUtils.isBlank(candidate) && candidate.length() > 10000){
                addErrorMessage(dataEntity,
                        ResManager.loadKDString("候选人邮件内容请控制在10000字以内。"
                                , "ArgIntvValidator_23","tsc-tsirm-opplugin"));
                result = false;
            }
            if (HRStringUtils.isBlank(copiTheme)){
                addErrorMessage(dataEntity, tipThemeNotEmpty);
                result = false;
            }
        }
        // 候选人短信
        if (notice && sms){
            // The SMS body is checked only for blankness; no length limit is applied to it.
            String candidateSmsContent = entity.getString("sms_cand_richtext") == null ? "" : entity.getString("sms_cand_richtext").trim();
            if (HRStringUtils.isBlank(candidateSmsContent)){
                addErrorMessage(dataEntity, ResManager.loadKDString("请填写候选人的短信内容。", "ArgIntvValidator_29", "tsc-tsirm-opplugin"));
                result = false;
            }
        }
        return result;
    }

    /**
     * The receptionist has only an email channel. Notification without it, or without a
     * receptionist address, returns at the first failure before any content is checked.
     */
    public boolean validateReception(ExtendedDataEntity dataEntity, DynamicObject entity, String receContentNotEmpty, String receThemeNotEmpty){
        boolean result = true;
        // 通知接待人
        boolean copiNotice = entity.getBoolean("noticereceptionist");
        // 发送邮件给接待人
        boolean copiEmail = entity.getBoolean("recechkmailsend");
        // 接待人
        String receptionist = entity.getString("receptionist");

        if (copiNotice && !copiEmail){
            addErrorMessage(dataEntity,
                    ResManager.loadKDString("已打开“接待人通知”，请选择至少一个“通知方式”。", "ArgIntvValidator_34", "tsc-tsirm-opplugin"));
            return false;
        }

        // Reached only when notification is off or email is on. The notification flag therefore
        // decides whether a blank receptionist is an error.
        if (HRStringUtils.isBlank(receptionist) && copiNotice){
            addErrorMessage(dataEntity,
                    ResManager.loadKDString("已打开“接待人通知”，请填写“接待人邮箱”。", "ArgIntvValidator_33", "tsc-tsirm-opplugin"));
            return false;
        }

        // After the two early returns, this branch runs exactly when notification is on, email is
        // chosen and a receptionist is filled in.
        if (copiNotice && !HRStringUtils.isBlank(receptionist)){

            String reception = entity.getString("txtmailunawares_tag") == null ? "" : entity.getString("txtmailunawares_tag").trim();
            reception = reception.replace("<p>", "").replace("</p>", "").trim();
            String receTheme = entity.getString("recptheme") == null ? "" : entity.getString("recptheme").trim();
            if (HRStringUtils.isBlank(reception) || "<br>".equals(reception)) {
                addErrorMessage(dataEntity, receContentNotEmpty);
                result = false;
            }
            // HRStringUtils.isNotEmpty is used here, but the length test gives the same result,
            // since a blank string cannot exceed 10000 characters.
            if (HRStringUtils.isNotEmpty(reception) &&
                    reception.length() > 10000){
                addErrorMessage(dataEntity,
                        ResManager.loadKDString("接待人邮件内容请控制在10000字以内。",
                                "ArgIntvValidator_20","tsc-tsirm-opplugin"));
                result = false;
            }
            // The stripped content is counted against the localized placeholder, so more than one
            // occurrence fails, as in the interviewer mail.
            int matches = StringUtils.countMatches(reception, ResManager.loadKDString("{面试安排表}","ArgIntvValidator_24","tsc-tsirm-opplugin"));
            if (matches > 1){
                addErrorMessage(dataEntity,
                        ResManager.loadKDString("接待人邮件内容中只能包含一个{面试安排表}。",
                                "ArgIntvValidator_25","tsc-tsirm-opplugin"));
                result = false;
            }
            if (HRStringUtils.isBlank(receTheme)){
                addErrorMessage(dataEntity, receThemeNotEmpty);
                result = false;
            }

        }
        return result;

    }

    /**
     * 行政区域校验
     */
    public boolean admindivisionValidate(DynamicObject entity) {
        // Defaults to false, so a null entity or an empty admindivision id fails the check.
        boolean admindivisionCheckRes = false;
        if (Objects.isNull(entity)) {
            return admindivisionCheckRes;
        }

        String admindivisionId = entity.getString("admindivision");
        if (StringUtils.isNotEmpty(admindivisionId)) {
            // 获取行政区域名称，再校验名称与行政区域
            String admindivisionName = IntervEvalHelper.getAdminDivisionName(admindivisionId);

            admindivisionCheckRes =  checkAdmindivisionNameByName(admindivisionName, admindivisionId);
        }
        return admindivisionCheckRes;

    }

    /**
     * 接待人、候选人、面试官电话或者邮箱必填校验，缺失时添加警告提示
     */
    private void mustPhoneOREmail(ExtendedDataEntity dataEntity, DynamicObject entity) {
        // Notification flags are read once and captured by the lambdas below. Warnings are raised
        // only for a channel that is both enabled and selected.
        boolean noticeCandidate = entity.getBoolean("noticecopiedperson");
        boolean candidateEmail = entity.getBoolean("candchkmailsend");
        boolean candidateSms = entity.getBoolean("candchksmssend");
        boolean copiNotice = entity.getBoolean("noticereceptionist");
        boolean copiEmail = entity.getBoolean("recechkmailsend");
        boolean intvNotice = entity.getBoolean("noticeinterviewer");
        boolean intvEmail = entity.getBoolean("intvchkmailsend");
        boolean intvSms = entity.getBoolean("intvchksmssend");
        // Messages are grouped by recipient type key, so candidate, interviewer and receptionist
        // warnings can later be emitted in a fixed order.
        Map<String, List<String>> showResultListMap = new HashMap<>(3);

        // 获取分组字段
        DynamicObject roundEntry = entity.getDynamicObjectCollection("tsirm_intvroundentry").get(0);
        DynamicObjectCollection groupEntry = roundEntry.getDynamicObjectCollection("tsirm_intvgroupentry");
        groupEntry.forEach(entry -> {

            if (noticeCandidate) {
                List<String> candidateList = Lists.newArrayList();
                DynamicObjectCollection groupCandates = entry.getDynamicObjectCollection("groupcandate");
                groupCandates.forEach(groupCandate -> {
                    // Candidate contact data comes from the referenced record behind fbasedataid.
                    // A candidate missing both email and phone produces two messages when both
                    // channels are on.
                    DynamicObject appfile = groupCandate.getDynamicObject("fbasedataid");
                    String phone = appfile.getString("phone");
                    String groupCandidateEmail = appfile.getString("email");
                    String appfileName = appfile.getString("name");
                    if (candidateEmail && HRStringUtils.isBlank(groupCandidateEmail)){
                        candidateList.add(setErrorEmailOrPhoneMessage(CfgMsgRecvType.CANDIDATE.getBaseDataId(), "1", appfileName));
                    }
                    if (candidateSms && HRStringUtils.isBlank(phone)){
                        candidateList.add(setErrorEmailOrPhoneMessage(CfgMsgRecvType.CANDIDATE.getBaseDataId(), "2", appfileName));
                    }
                });
                if(!CollectionUtils.isEmpty(candidateList)){
                    // Each group merges into the same map entry. A candidate appearing in two
                    // groups without an email yields one message after deduplication.
                    newOrUpdate(showResultListMap, candidateList, CfgMsgRecvType.CANDIDATE.getBaseDataId());
                }
            }

            if (intvNotice) {
                List<String> interviewList = Lists.newArrayList();
                DynamicObjectCollection intvInterviewers = entry.getDynamicObjectCollection("intver");
                intvInterviewers.forEach(intvInterviewer -> {
                    DynamicObject bosUserObj = intvInterviewer.getDynamicObject("fbasedataid");
                    // The interviewer's name, email and phone come from a fresh user lookup by id,
                    // not from the reference on the form.
                    DynamicObject bosUser = BosUserServiceHelper.getInstance().getUser(bosUserObj.getLong("id"));
                    String interviewerName = bosUser.getString("name");
                    String interviewerEmail = bosUser.getString("email");
                    String phone = bosUser.getString("phone");
                    if (intvEmail && HRStringUtils.isBlank(interviewerEmail)){
                        interviewList.add(setErrorEmailOrPhoneMessage(CfgMsgRecvType.INTERVIEWER.getBaseDataId(), "1", interviewerName));
                    }
                    if (intvSms &&  HRStringUtils.isBlank(phone)){
                        interviewList.add(setErrorEmailOrPhoneMessage(CfgMsgRecvType.INTERVIEWER.getBaseDataId(), "2", interviewerName));
                    }
                });
                if(!CollectionUtils.isEmpty(interviewList)){
                    newOrUpdate(showResultListMap, interviewList, CfgMsgRecvType.INTERVIEWER.getBaseDataId());
                }
            }
        });

        // The receptionist is checked once per entity, outside the group loop, and only when
        // notification and email are both on.
        if (copiNotice && copiEmail ){
            if (HRStringUtils.isBlank(entity.getString("receptionist"))) {
                String errorMessage = ResManager.loadKDString("接待人为空", "ArgIntvValidator_41", "tsc-tsirm-opplugin");
                newOrUpdate(showResultListMap, Lists.newArrayList(errorMessage), CfgMsgRecvType.RECEIVER.getBaseDataId());
            }
        }

        // Without any missing contact data, no warning is added.
        if (showResultListMap.isEmpty()) {
            return;
        }

        List<String> candateList = showResultListMap.get(CfgMsgRecvType.CANDIDATE.getBaseDataId());
        List<String> interviewerList = showResultListMap.get(CfgMsgRecvType.INTERVIEWER.getBaseDataId());
        List<String> receiverList = showResultListMap.get(CfgMsgRecvType.RECEIVER.getBaseDataId());

        List<String> errorMessage = Lists.newArrayList();
        // Candidate messages come first, then interviewer, then receptionist. Types with no entry
        // in the map are skipped.
        addMessage(errorMessage, candateList, interviewerList, receiverList);

        if (CollectionUtils.isEmpty(errorMessage)) {
            return;
        }
        // All messages are joined into a single warning, not added as errors, so this report does
        // not mark the entity invalid.
        String message = String.join("；\r\n", errorMessage);
        addWarningMessage(dataEntity, message);
    }

    @SafeVarargs
    private final void addMessage(List<String> errorMessageList, List<String>... lists) {
        // Null or empty lists are skipped by CollectionUtils.isNotEmpty, so absent map entries are
        // safe to pass.
        Arrays.stream(lists).forEach((list) -> {
            if (CollectionUtils.isNotEmpty(list)) {
                errorMessageList.addAll(list);
            }
        });
    }

    /**
     * 给[候选人、面试官、接待人]list赋值
     */
    private void newOrUpdate(Map<String, List<String>> showResultListMap, List<String> errorInfoList, String key) {
        // 获取[key]列表，判断是否需要新建
        List<String> currentList = showResultListMap.get(key);
        // A missing entry starts a new list. An existing entry is extended, and the merged list is
        // then put back into the map.
        if (kd.bos.util.CollectionUtils.isEmpty(currentList)) {
            currentList = Lists.newArrayList();
        }
        currentList.addAll(errorInfoList);
        // 去除重复数据
        Set<String> removeDupSet = Sets.newHashSet(currentList);
        // 更新map里的list数据
        showResultListMap.put(key, Lists.newArrayList(removeDupSet));
    }

    /**
     * 获取候选人、面试官的错误提示信息
     */
    private String setErrorEmailOrPhoneMessage(String personType, String type, String name) {

        // Type "1" selects the email message and "2" the phone message. Any other person type or
        // code returns an empty string.
        if (CfgMsgRecvType.CANDIDATE.getBaseDataId().equals(personType)) {
            if ("1".equals(type)) {
                return ResManager.loadKDString("请填写候选人“{0}”的邮箱地址。", "ArgIntvValidator_37", "tsc-tsirm-opplugin", name);
            }
            if ("2".equals(type))
                return ResManager.loadKDString("请填写候选人“{0}”的手机号码。", "ArgIntvValidator_38", "tsc-tsirm-opplugin", name);
        }

        if (CfgMsgRecvType.INTERVIEWER.getBaseDataId().equals(personType)) {
            if ("1".equals(type)) {
                return ResManager.loadKDString("请填写面试官“{0}”的邮箱", "ArgIntvValidator_39", "tsc-tsirm-opplugin", name);
            }
            if ("2".equals(type)) {
                return ResManager.loadKDString("请填写面试官“{0}”的手机号码", "ArgIntvValidator_40", "tsc-tsirm-opplugin", name);
            }
        }
        return "";
    }
}
