package vn.lanvetra.hellolingo.object;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Time chatted on one day: dateStart is "yyyy-MM-dd", duration is in seconds.
 */
public class Conversations implements Serializable {

    @SerializedName("date_start")
    private String dateStart;
    @SerializedName("duration")
    private int duration;

    public String getDateStart() {
        return dateStart;
    }

    public int getDuration() {
        return duration;
    }
}
