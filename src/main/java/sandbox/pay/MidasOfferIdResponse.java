/*
 * Turns the server's GetMidasOfferid reply into an offer id and a pay key. parseResponse reads the
 * "data" object and takes "offerid" as given. It derives payKey by hex-decoding "midasKey" and
 * AES-decrypting it with a key made from a fixed prefix joined to "midasToken". A failure while
 * deriving the key gives an empty string instead of an exception.
 */
package sandbox.pay;

import com.qq.taf.jce.HexUtil;
import com.tencent.ysdk.shell.framework.network.BaseResponse;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import util.JsonResponse;

import org.json.JSONException;
import org.json.JSONObject;

import log.Logger2;

public class MidasOfferIdResponse extends BaseResponse {

    public String offerId;
    public String payKey;

    /**
     * Every exception is caught here, so a missing field, malformed hex or failed decryption all
     * return "".
     */
    public static String getMidasKeyFromJson(JSONObject json) {
        // the object holds the key and token, so only the call is logged
        Logger2.info("sandbox_pay", "getMidasKeyFromJson");
        try {
            String midasKeyHex = json.getString("midasKey");
            String midasToken = json.getString("midasToken");
            byte[] midasKeyBytes = HexUtil.hexStr2Bytes(midasKeyHex);
            // the AES key is a fixed prefix followed by the token
            return aesDecrypt(midasKeyBytes, "KEY_PREFIX" + midasToken);
        } catch (Exception e) {
            Logger2.logException("sandbox_pay", e);
            return "";
        }
    }

    public static String aesDecrypt(byte[] data, String key) {
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(key.getBytes(), "AES");
            // AES needs key bytes of length 16, 24 or 32, and with NoPadding the data length must
            // be a multiple of 16. Otherwise init or doFinal throws and "" is returned.
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
            byte[] decrypted = cipher.doFinal(data);
            return new String(decrypted, "utf-8");
        } catch (Exception e) {
            Logger2.logException("sandbox_pay", e);
            return "";
        }
    }

    @Override
    public void parseResponse(JsonResponse json) {
        try {
            // the response holds the key and token, so only the call is logged
            Logger2.info("sandbox_pay", "parseJson");
            JSONObject data = json.getJSONObject("data");
            offerId = data.getString("offerid");
            // If "data" or "offerid" is missing, the JSONException skips this line and payKey
            // stays null rather than "".
            payKey = getMidasKeyFromJson(data);
        } catch (JSONException e) {
            Logger2.logException("sandbox_pay", e);
        }
    }

}
