package app.torvatec;

/**
 * Plain holder whose three fields are passed as they are to notifyTorvaTec.
 */
public class TorvaTecData {
    public String giftId;
    public long giftTimestamp;
    public String giftToken;
}
