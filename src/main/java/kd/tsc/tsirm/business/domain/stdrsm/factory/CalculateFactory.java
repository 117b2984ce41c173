/*
 * Creates a new ExperienceCalculate for the given experience entity name on every call.
 */
package kd.tsc.tsirm.business.domain.stdrsm.factory;

/**
 * 履历计算工厂
 */
public class CalculateFactory {

    public static ExperienceCalculate createCalculateExample(String entityName) {
        return new ExperienceCalculate(entityName);
    }
}
