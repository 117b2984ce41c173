/*
 * Hands out the standard resume services. Both methods create a new instance on each call whatever
 * model type is passed, so setters used on one instance never affect another caller.
 */
package kd.tsc.tsirm.business.domain.stdrsm.factory;

import kd.tsc.tsirm.business.domain.stdrsm.enums.ModelType;
import kd.tsc.tsirm.business.domain.stdrsm.service.stdrsm.ResumeService;
import kd.tsc.tsirm.business.domain.stdrsm.service.stdrsm.ResumeStatusService;

/**
 * 标准简历服务工厂：每次取新的服务
 */
public class RsmPrototypeFactory {

    public static ResumeService getResumeService(ModelType modelType) {
        return new ResumeService();
    }

    public static ResumeStatusService getResumeStatusService(ModelType modelType) {
        return new ResumeStatusService();
    }
}
