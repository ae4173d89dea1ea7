/*
 * Holds one message-box message as private fields with getters and setters: strings start empty,
 * numbers at zero, and msgAction and bubbleCommand start null. cloneSelf gives a shallow copy
 * whose fields, msgAction included, point to the same objects as the source, and printMsgItemMap
 * turns a keyed map of items into text.
 */
package com.tencent.ysdk.module.msgbox;

import com.tencent.ysdk.module.icon.IBubbleCommand;

import java.io.Serializable;
import java.util.Map;

/**
 * One message-box message. messageType: 1 pop-up, 2 tip banner, 3 toast, 4 H5 page. endTime is in
 * epoch seconds. Items are stored serialized, so the bubble command attached for display is
 * transient.
 */
public class MsgItem implements Serializable, Cloneable {
    /**
     * Fixed at 1 so serialized items stay readable; changing it, or a field's type, makes items
     * written before fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    private String messageId = "";
    private String bussinessId = "";
    private int messageType;
    private int showType;
    private String title = "";
    private String text = "";
    private String bgPicUrl = "";
    private String h5Url = "";
    private String pushButtonText = "";
    private String pushButtonUrl = "";
    private int showDelaySec;
    private int showAfterSec;
    private int showFrequency;
    private long endTime;
    private long duration;
    /**
     * Not set by default, so getMsgAction can return null; a clone shares this same MsgAction
     * object.
     */
    private MsgAction msgAction;
    /**
     * Being transient, it is null after deserialization, so it has to be attached again before a
     * bubble is shown.
     */
    private transient IBubbleCommand bubbleCommand;

    /** The action a message carries; actionType 0 = none. */
    public static class MsgAction implements Serializable {
        /**
         * Kept at 1 for the same reason as the outer item, since a MsgAction is serialized inside
         * it.
         */
        private static final long serialVersionUID = 1L;
        private int actionType;

        public MsgAction(int actionType) {
            this.actionType = actionType;
        }

        public int getActionType() {
            return actionType;
        }
    }

    /** A shallow copy, so a display can attach its own bubble command. */
    public MsgItem cloneSelf() {
        try {
            // MsgItem implements Cloneable, so Object.clone copies every field and cannot throw
            // here; the AssertionError only marks that unreachable path.
            return (MsgItem) clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    /** One "id: title" line per item, for stats. */
    public static String printMsgItemMap(Map<String, MsgItem> map) {
        // A null map gives an empty string instead of throwing; an empty map gives one too, since
        // the loop adds nothing.
        if (map == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, MsgItem> e : map.entrySet()) {
            // Entries follow the map's iteration order, and a null item prints with an empty
            // title; for example {m1 -> item titled Hi} gives "m1: Hi" and a newline.
            sb.append(e.getKey()).append(": ").append(e.getValue() == null ? "" : e.getValue().getTitle()).append('\n');
        }
        return sb.toString();
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getBussinessId() {
        return bussinessId;
    }

    public void setBussinessId(String bussinessId) {
        this.bussinessId = bussinessId;
    }

    public int getMessageType() {
        return messageType;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public void setShowType(int showType) {
        this.showType = showType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getBgPicUrl() {
        return bgPicUrl;
    }

    public void setBgPicUrl(String bgPicUrl) {
        this.bgPicUrl = bgPicUrl;
    }

    public String getH5Url() {
        return h5Url;
    }

    public void setH5Url(String h5Url) {
        this.h5Url = h5Url;
    }

    public String getPushButtonText() {
        return pushButtonText;
    }

    public void setPushButtonText(String pushButtonText) {
        this.pushButtonText = pushButtonText;
    }

    public String getPushButtonUrl() {
        return pushButtonUrl;
    }

    public void setPushButtonUrl(String pushButtonUrl) {
        this.pushButtonUrl = pushButtonUrl;
    }

    public int getShowDelaySec() {
        return showDelaySec;
    }

    public void setShowDelaySec(int showDelaySec) {
        this.showDelaySec = showDelaySec;
    }

    public int getShowAfterSec() {
        return showAfterSec;
    }

    public int getShowFrequency() {
        return showFrequency;
    }

    public void setShowFrequency(int showFrequency) {
        this.showFrequency = showFrequency;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getDuration() {
        return duration;
    }

    public MsgAction getMsgAction() {
        return msgAction;
    }

    /** A message with an action (type not 0) also shows as a bubble on the float ball. */
    public void setMsgAction(MsgAction msgAction) {
        this.msgAction = msgAction;
    }

    public IBubbleCommand getBubbleCommand() {
        return bubbleCommand;
    }

    /**
     * Set this on a copy from cloneSelf to leave the original item's command unchanged; it is
     * never written when the item is serialized.
     */
    public void setBubbleCommand(IBubbleCommand bubbleCommand) {
        this.bubbleCommand = bubbleCommand;
    }
}
