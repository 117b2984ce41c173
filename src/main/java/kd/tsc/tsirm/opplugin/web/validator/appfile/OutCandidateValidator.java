/*
 * Runs the base-class validation and then a flow-lock check. The whole entity array is handed as a
 * list to the flow-lock helper. That helper returns pairs of an entity and a tip, and each pair
 * becomes one error message on its entity.
 */
package kd.tsc.tsirm.opplugin.web.validator.appfile;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.tsc.tsirm.business.domain.appfile.AppFileFlowLockHelper;

import org.apache.commons.lang3.tuple.Pair;

public class OutCandidateValidator extends HRDataBaseValidator{
    @Override
    public void validate() {
        // 父类校验
        super.validate();
        // 流程锁校验
        validateFlowLockStatus();
    }

    /**
     * 流程锁校验
     */
    private void validateFlowLockStatus() {
        // The helper alone decides which entities get a tip; an empty list adds no errors.
        List<Pair<ExtendedDataEntity, String>> flowStatusTipList =
                AppFileFlowLockHelper.getValidateFlowLockStatusTipList(Arrays.stream(dataEntities).collect(Collectors.toList()));
        for (Pair<ExtendedDataEntity, String> extendedDataEntityStringPair : flowStatusTipList) {
            addErrorMessage(extendedDataEntityStringPair.getLeft(), extendedDataEntityStringPair.getRight());
        }
    }

}
