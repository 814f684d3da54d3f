package vn.lanvetra.hellolingo.other;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.AbsListView;

import vn.lanvetra.hellolingo.object.Message;

/**
 * The app's one player for voice messages. messagePlaying is the list position of the message
 * playing (-1 none); the message list draws its play/pause icons from it, so each change redraws
 * the list that holds the row given to startMediaPlayer.
 */
public class HandlerMedia {

    public static int messagePlaying = -1;

    private static HandlerMedia instance;
    private MediaPlayer mediaPlayer;
    private AbsListView listPlaying;

    public interface OnCompletePlayMessage {
        void onComplete();
    }

    public static HandlerMedia getInstance() {
        if (instance == null) {
            instance = new HandlerMedia();
        }
        return instance;
    }

    /**
     * Stops any message playing, then plays the audio file of this one. When it ends, or cannot be
     * played, messagePlaying goes back to -1 and onComplete is called.
     */
    public void startMediaPlayer(Message message, View view, int position, final OnCompletePlayMessage onComplete) {
        stopMediaPlayer();
        if (view != null && view.getParent() instanceof AbsListView) {
            listPlaying = (AbsListView) view.getParent();
        }
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(message.getContentMessage());
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stopMediaPlayer();
                    onComplete.onComplete();
                }
            });
            mediaPlayer.prepare();
            mediaPlayer.start();
            messagePlaying = position;
            redrawList();
        } catch (Exception e) {
            e.printStackTrace();
            stopMediaPlayer();
            onComplete.onComplete();
        }
    }

    public void stopMediaPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        messagePlaying = -1;
        redrawList();
    }

    public boolean isPlayMedia() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    private void redrawList() {
        if (listPlaying != null) {
            listPlaying.invalidateViews();
        }
    }
}
