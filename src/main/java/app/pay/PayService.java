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
     * PayApi returns "" in place of this result when no module implements the interface.
     */
    String getProductId(boolean isTest, PayItem payItem, String goodsTokenJson, String zoneId);

    void notifyMessage(boolean isTest, MsgItem messageItem);

    void buyGoods(PayBuyGoodsPara payBuyGoodsPara, PayListener payListener);

    /**
     * PayApi.recharge passes its isTest as paymentScene and its channelId as exChangeInfo.
     */
    void recharge(String code, String zoneId, boolean paymentScene, byte[] orderMetaData, String exChangeInfo, PayListener payListener);

    /**
     * PayApi.buyGoodsByCode passes tokenByUser as zoneId and isNumber as isTest.
     */
    void buyGoodsByCode(final String zoneId, final String product_id, final boolean isTest, final byte[] orderMetaData,
                        String exAttr, final PayListener payListener);

    void buyItem(
            final String zoneId,
            final PayItem gameItem,
            final String account,
            final byte[] orderMetaData,
            boolean isTest,
            String extAttr,
            final String chInfo,
            final PayListener payListener);
}
