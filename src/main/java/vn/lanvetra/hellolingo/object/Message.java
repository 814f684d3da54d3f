/*
 * Holds one chat message: its type, content, status code, sender and receiver ids, send time and
 * an audio flag. The send time is stored in whole seconds since the epoch and formatted as hours
 * and minutes. Status codes from TypeStatusMessage map to display words. getDuration reads the
 * content as a media URI and formats the clip length through HUtil.
 */
package vn.lanvetra.hellolingo.object;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import java.text.SimpleDateFormat;
import java.util.Date;

import vn.lanvetra.hellolingo.other.HUtil;
import vn.lanvetra.hellolingo.type.TypeStatusMessage;

public class Message {

    private int typeMessage;
    private String contentMesage;
    private long dateSend;
    private int statusMessage;
    private long senderID;
    private long receiverID;
    /**
     * Stays 0 until setId is called, because neither constructor sets it.
     */
    private long Id;
    private boolean isNewMessageAudio = false;

    public Message() {
    }

    public Message(int typeMessage, String contentMesage, int statusMessage, long senderID, long receiverID) {
        this.typeMessage = typeMessage;
        this.contentMesage = contentMesage;
        // The value is in seconds, not milliseconds: the epoch time is divided by 1000 here, and
        // getDate multiplies it back.
        this.dateSend = new Date().getTime() / 1000;
        this.statusMessage = statusMessage;
        this.senderID = senderID;
        this.receiverID = receiverID;
    }

    public Message(int typeMessage, String contentMesage, int statusMessage, long senderID, long receiverID, boolean isNewMessageAudio) {
        this.typeMessage = typeMessage;
        this.contentMesage = contentMesage;
        this.dateSend = new Date().getTime() / 1000;
        this.statusMessage = statusMessage;
        this.senderID = senderID;
        this.receiverID = receiverID;
        this.isNewMessageAudio = isNewMessageAudio;
    }

    public String getContentMessage() {
        return contentMesage;
    }

    public int getTypeMessage() {
        return typeMessage;
    }

    /**
     * Rounds up to whole seconds. For example, 65400 ms becomes 66 s, shown as "01:06", and 60000
     * ms shows "01:00". An audio clip that can't be opened, or an empty one, shows "00:01".
     */
    public String getDuration(Context context) {
        // MediaPlayer.create returns null when the clip can't be prepared. The player is released
        // right after its length is read.
        MediaPlayer mp = MediaPlayer.create(context, Uri.parse(contentMesage));
        if (mp != null) {
            int duration = (mp.getDuration() + 999) / 1000;
            mp.release();
            if (duration > 0) {
                int minute = duration / 60;
                int second = duration % 60;
                return HUtil.formatDigits(minute) + ":" + HUtil.formatDigits(second);
            }
        }
        return "00:01";

    }

    public long getId() {
        return Id;
    }

    public void setId(long id) {
        Id = id;
    }

    public void setNewMessageAudio(boolean newMessageAudio) {
        isNewMessageAudio = newMessageAudio;
    }

    public boolean getNewMessageAudio() {
        return isNewMessageAudio;
    }

    public int getStatusMessage() {
        return statusMessage;
    }

    /**
     * Any value outside the four known codes gives lowercase "sending", unlike the capitalised
     * "Sending" for the sending code.
     */
    public String getStringStatusMessage() {
        String status = "";
        switch (statusMessage) {
            case TypeStatusMessage.fail:
                status = "Fail";
                break;
            case TypeStatusMessage.sending:
                status = "Sending";
                break;
            case TypeStatusMessage.sent:
                status = "Sent";
                break;
            case TypeStatusMessage.seen:
                status = "Seen";
                break;
            default:
                status="sending";
                break;
        }
        return status;
    }

    public void setStatusMessage(int statusMessage) {
        this.statusMessage = statusMessage;
    }

    /**
     * Only a sender id of 0 counts as the user's own message.
     */
    public boolean isMyMessage() {
        if (senderID == 0) {
            return true;
        }
        return false;
    }


    public long getDateSend() {
        return dateSend;
    }

    public void setDateSend(long dateSend) {
        this.dateSend = dateSend;
    }

    /**
     * Multiplies the stored seconds back to milliseconds and formats them as 24-hour HH:mm in the
     * default time zone. A new formatter is created on each call.
     */
    public String getDate() {
        SimpleDateFormat FORMATER = new SimpleDateFormat("HH:mm");
        return FORMATER.format(dateSend * 1000);
    }

    public void setTypeMessage(int typeMessage) {
        this.typeMessage = typeMessage;
    }

    /**
     * Returns the same field as getContentMessage.
     */
    public String getContentMesage() {
        return contentMesage;
    }

    public void setContentMesage(String contentMesage) {
        this.contentMesage = contentMesage;
    }

    public boolean isNewMessageAudio() {
        return isNewMessageAudio;
    }

    public long getSenderID() {
        return senderID;
    }

    /**
     * The int argument is widened to the long field, so an id beyond the int range can only come
     * through the constructors.
     */
    public void setSenderID(int senderID) {
        this.senderID = senderID;
    }

    public long getReceiverID() {
        return receiverID;
    }

    public void setReceiverID(int receiverID) {
        this.receiverID = receiverID;
    }
}
