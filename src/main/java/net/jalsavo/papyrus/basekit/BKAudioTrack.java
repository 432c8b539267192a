/*
 * Holds one audio track's display metadata, its URL and its begin and end times in milliseconds or
 * whatever unit callers use. getTime packs the two times into a new BKMediaTime on each call,
 * ready for a player's window, and getDuration derives the length from them.
 */
package net.jalsavo.papyrus.basekit;

import android.net.Uri;

public class BKAudioTrack {
    // @class BKAudioTrack

    private String    mTitle;
    private String    mAuthor;
    private String    mAlbumTitle;
    private UIImage   mAlbumImage;
    private Uri mURL;
    private long mBeginTime;
    private long mEndTime;
    private long mDuration;

    // @public

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setAuthor(String author) {
        mAuthor = author;
    }

    public String getAuthor() {
        return mAuthor;
    }

    public void setAlbumTitle(String albumTitle) {
        mAlbumTitle = albumTitle;
    }

    public String getAlbumTitle() {
        return mAlbumTitle;
    }

    public void setAlbumImage(UIImage albumImage) {
        mAlbumImage = albumImage;
    }

    public UIImage getAlbumImage() {
        return mAlbumImage;
    }

    public void setURL(Uri url) {
        mURL = url;
    }

    public Uri getURL() {
        return mURL;
    }

    public void setBeginTime(long beginTime) {
        mBeginTime = beginTime;
    }

    public long getBeginTime() {
        return mBeginTime;
    }

    public void setEndTime(long endTime) {
        mEndTime = endTime;
    }

    public long getEndTime() {
        return mEndTime;
    }

    public BKMediaTime getTime() {
        // A new object is built on each call, so changing it does not change this track.
        BKMediaTime time = new BKMediaTime();
        time.setBeginTime(mBeginTime);
        time.setEndTime(mEndTime);
        return time;
    }

    public long getDuration() {
        // Computed from the two times on each call: begin 2000 and end 7000 give 5000.
        return mEndTime-mBeginTime;
    }
}
