package sign;

import hash.HashUtil;

/**
 * The "sig" of an SDK-built order (the signed product id): lower-case hex MD5 of the text, as the
 * request signature is made.
 */
public class Signer {

    public String sign(String text) {
        return HashUtil.md5(text);
    }
}
