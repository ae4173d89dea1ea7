/*
 * Contract that the "pay" module implements for PayApi, which resolves it through ModuleManager
 * and forwards calls with unchanged arguments.
 */
package app.pay;

import com.tencent.ysdk.module.msgbox.MsgItem;
import com.tencent.ysdk.module.pay.PayBuyGoodsPara;
import com.tencent.ysdk.module.pay.PayItem;
import com.tencent.ysdk.module.pay.PayListener;

/**
 * 支付模块的请求接口，所有接口均由模块实现
 */
public interface PayService {

    /**
     * PayApi returns "" in place of this result when no implementation is found.
     */
    String getProductId(boolean isCanChange, PayItem payItem, String goodsTokenJson, String appMetadata);

    /**
     * The one method PayApi does not forward.
     */
    void notifyMessage(boolean isTest, MsgItem messageItem);

    void buyGoods(PayBuyGoodsPara payBuyGoodsPara, PayListener payListener);

    void recharge(String zoneId, String saveValue, boolean isCanChange, byte[] resData, String ysdkExt, PayListener payListener);

    void buyGoodsByCode(final String zoneId, final String code, final boolean isCanChange, final byte[] resData,
                        String ysdkExt, final PayListener payListener);

    /**
     * Parameter order must match PayApi.buyItem, which passes its arguments straight through.
     */
    void buyItem(
            final String zoneId,
            final PayItem gameItem,
            final String account,
            final byte[] resData,
            boolean isCanChange,
            String appMetadata,
            final String ysdkExt,
            final PayListener payListener);
}
