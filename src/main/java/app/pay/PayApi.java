/*
 * Lazily created singleton that forwards every pay call to the PayService that ModuleManager holds
 * under the name "pay". Each public method resolves the service first; when none is available it
 * logs an error and does nothing, with getProductId returning "" and getService returning null. A
 * found service is cached for later calls, while a miss is looked up again next time.
 */
package app.pay;

import com.tencent.ysdk.framework.verification.YSDKSupportVersion;
import com.tencent.ysdk.libware.file.Logger;
import com.tencent.ysdk.module.pay.PayBuyGoodsPara;
import com.tencent.ysdk.module.pay.PayItem;
import com.tencent.ysdk.module.pay.PayListener;

import errors.ErrorMessages;
import module.BaseUserModule;
import modules.ModuleManager;

/**
 * 充值接口 API，最后调用 PayService 的对应方法
 */
@YSDKSupportVersion("1.1.1")
public class PayApi {

    /**
     * volatile lets the double-checked lock in getInstance publish a fully built instance to
     * threads that skip the synchronized block.
     */
    private static volatile PayApi instance;
    /**
     * Set only by resolveService after a successful lookup and never cleared, so a service
     * registered later is picked up but a replaced one is not.
     */
    private PayService service = null;


    private PayApi() {
    }


    public static PayApi getInstance() {
        if (instance == null) {
            synchronized (PayApi.class) {
                if (instance == null) {
                    instance = new PayApi();
                }
            }
        }
        return instance;
    }


    /**
     * 解析并获取 PayService
     *
     * @return PayService
     */
    private PayService resolveService() {
        if (service != null) {
            return service;
        }
        // A null manager, a missing module, or one that does not implement PayService all leave
        // the cache null.
        ModuleManager manager = ModuleManager.getInstance();
        if (manager != null) {
            BaseUserModule module = manager.getModule("pay");
            // instanceof is also false for a null module, so no separate null check is needed.
            if (module instanceof PayService) {
                service = (PayService) module;
            }
        }
        return service;
    }


    /**
     * 获取支付的productId
     *
     * @return 支付的productId
     */
    public String getProductId(boolean isCanChange, PayItem payItem, String goodsTokenJson, String appMetadata) {
        PayService service = resolveService();
        if (service != null) {
            return service.getProductId(isCanChange, payItem, goodsTokenJson, appMetadata);
        } else {
            Logger.e("YSDK.PayApi", ErrorMessages.unavailable("getPayProductId"));
            // Callers get an empty string rather than null when no pay module is registered.
            return "";
        }
    }

    /**
     * 购买道具
     *
     * @param payBuyGoodsPara 道具购买数据
     * @param payListener     支付回调的监听器
     */
    public void buyGoods(PayBuyGoodsPara payBuyGoodsPara, PayListener payListener) {
        PayService service = resolveService();
        if (service == null) {
            Logger.e("YSDK.PayApi", ErrorMessages.unavailable("buyGoods"));
        } else {
            service.buyGoods(payBuyGoodsPara, payListener);
        }
    }

    /**
     * 购买道具
     *
     * @param payItem      道具对象
     * @param payListener  支付回调的监听器
     */
    public void buyItem(
            final String zoneId,
            final PayItem payItem,
            final String account,
            final byte[] resData,
            boolean isCanChange,
            String appMetadata,
            final String ysdkExt,
            final PayListener payListener) {
        PayService service = resolveService();
        if (service == null) {
            Logger.e("YSDK.PayApi", ErrorMessages.unavailable("buyGoods"));
        } else {
            // Arguments pass through unchanged; PayApi adds no checks of its own.
            service.buyItem(zoneId, payItem, account, resData, isCanChange, appMetadata, ysdkExt, payListener);
        }

    }

    /**
     * @param listener    购买道具回调
     */
    public void buyGoodsByCode(
            final String zoneId,
            final String code,
            final boolean isCanChange,
            final byte[] resData,
            final String ysdkExt,
            PayListener listener) {
        PayService service = resolveService();
        if (service == null) {
            Logger.e("YSDK.PayApi", ErrorMessages.unavailable("bugGoods"));
        } else {
            service.buyGoodsByCode(zoneId, code, isCanChange, resData, ysdkExt, listener);
        }
    }


    /**
     * 充值
     *
     * @param listener   支付回调的监听器
     */
    public void recharge(
            final String zoneId,
            final String saveValue,
            final boolean isCanChange,
            final byte[] resData,
            final String ysdkExt,
            PayListener listener) {
        PayService service = resolveService();
        if (service == null) {
            Logger.e("YSDK.PayApi", ErrorMessages.unavailable("recharge"));
        } else {
            service.recharge(zoneId, saveValue, isCanChange, resData, ysdkExt, listener);
        }
    }

    /**
     * 获取service
     *
     * @return PayService
     */
    public PayService getService() {
        // Resolves the same way as the pay calls, so it returns null when no pay module is found.
        return resolveService();
    }
}
