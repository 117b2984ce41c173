package kd.tsc.tsirm.business.domain.pc.service;

import kd.sdk.tsc.common.vo.BizResult;

/**
 * 员工人才云账号服务
 */
public abstract class AbstractEmpCVService {

    /**
     * 为用户绑定人才云账号
     */
    public abstract BizResult bindAccount(Long userId);
}
