/*
 * Plays a GIF raw resource once through android.graphics.Movie, stretched to the view's size, and
 * tells a FinishAnimation callback when that single pass ends. setGIFResource resets the timing
 * state and decodes the resource. onDraw then derives a playback time from the uptime clock on
 * every frame and calls invalidate to keep redrawing. Once a pass is counted, the frame stops
 * advancing.
 */
package vn.lanvetra.hellolingo.gif;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.InputStream;

public class GifMovieView extends View {

    public Movie mMovie;
    public long movieStart;
    private int gifId;
    private int countAnimation = 0;
    private int lastReltime=0;
    FinishAnimation finishAnimation;
    boolean isfinishAnimation = false;

    public GifMovieView(Context context) {
        super(context);
        initializeView();
    }

    public GifMovieView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeView();
    }

    public GifMovieView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initializeView();
    }

    /**
     * The constructors call this while gifId is still 0, so nothing loads until setGIFResource
     * sets an id. It returns true only when a movie decodes with a positive duration. A read or
     * decode failure is printed and gives false.
     */
    private boolean initializeView() {
        try {
            if (gifId != 0) {

                InputStream is = getContext().getResources().openRawResource(gifId);
                mMovie = Movie.decodeStream(is);
                is.close();
                invalidate();
                if (mMovie != null && mMovie.duration() > 0) {
                    return true;
                }

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.TRANSPARENT);
        super.onDraw(canvas);
        final long now = SystemClock.uptimeMillis();

        if (movieStart == 0) { // first time
            movieStart = now;
        }
        // For a 5000 ms movie the factor is 2. After 1000 ms relTime is 2000, and after 3000 ms it
        // is 6000, which is past the end, so the pass is counted.
        if (mMovie != null && mMovie.duration() != 0) {

            // current playback position within the movie; the whole movie plays in 2500 ms
            int relTime = (int) (((now - movieStart) % mMovie
                    .duration())
                    * (mMovie.duration() / 2500f));
            // a time that went back or past the end means one loop has finished
           if(relTime < lastReltime || relTime > mMovie.duration()) {
                countAnimation++;
            } else {
                lastReltime = relTime;
            }
            // CountAnimation == 0 mean the counting have not finish
            if (countAnimation == 0) {
                mMovie.setTime(relTime);
            } else {
                // The count is held at 1, and the flag makes onFinish run once. finishAnimation
                // must be non-null by then.
                countAnimation = 1;
                if(!isfinishAnimation){
                    isfinishAnimation = true;
                    finishAnimation.onFinish();
                }
            }

            // Each axis is scaled separately, so the GIF fills the view without keeping its aspect
            // ratio.
            float scaleWidth = (float) getWidth() / mMovie.width();
            float scaleHeight = (float) getHeight() / mMovie.height();
            canvas.scale(scaleWidth, scaleHeight);
            mMovie.draw(canvas, 0, 0);
            invalidate();
        }
    }

    /**
     * Clearing movieStart, the pass count and the last time makes the next draw begin a fresh
     * pass.
     */
    public boolean setGIFResource(int resId,FinishAnimation finishAnimation) {
        movieStart = 0;
        countAnimation = 0;
        lastReltime = 0;
        gifId = resId;
        this.finishAnimation = finishAnimation;
        return initializeView();
    }

    public interface FinishAnimation{
        void onFinish();
    }
}
