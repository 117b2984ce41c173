/*
 * Builds the texts used in application-file operation tips: a joined list of candidate names and
 * the display name of the operation being validated.
 */
package kd.tsc.tsirm.business.domain.appfile;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.validate.AbstractValidator;
import kd.tsc.tsirm.common.constants.appfile.AppFileOperateEnum;

/**
 * 应聘文件操作提示
 */
public class AppFileOpHelper {

    /**
     * 多个应聘文件的提示头：姓名以“、”连接
     */
    public static String getErrorMulTipHead(List<DynamicObject> appFiles) {
        // Names are joined in list order, so files named A and B give "A、B"; an empty list gives
        // an empty string.
        return appFiles.stream().map(AppFileOpHelper::getNoName).collect(Collectors.joining("、"));
    }

    public static String getNoName(DynamicObject appFile) {
        return appFile.getString("name");
    }

    /**
     * 操作名称：选项opname，否则按操作标识，否则为操作的名称
     */
    public static String getOpName(OperateOption option, AbstractValidator validator) {
        // An explicit opname option takes precedence; the null default shows that the option was
        // not supplied.
        String opName = option.getVariableValue("opname", null);
        if (opName != null) {
            return opName;
        }
        // Otherwise the first enum entry whose key equals the validator's operation key supplies
        // the name. If none matches, the operation's own name is used.
        for (AppFileOperateEnum operate : AppFileOperateEnum.values()) {
            if (operate.getOpKey().equals(validator.getOperateKey())) {
                return operate.getOpName();
            }
        }
        return validator.getOperationName();
    }
}
