package app.listener;

import com.briritor.libperson.entity.InsuranceInfo;

/**
 * 保险相关监听器
 * 用于处理获取保险信息的回调
 */
public interface InsuranceListener {
    /**
     * 获取保险信息成功回调
     * @param info 保险信息
     */
    void onInsuranceLoaded(InsuranceInfo info);

    /**
     * 获取保险信息失败回调
     * @param errorMessage 错误信息
     */
    void onInsuranceError(String errorMessage);
}
