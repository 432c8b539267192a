package net.jalsavo.papyrus.basekit;

/**
 * A range of a media file in milliseconds. An end time of 0 means "to the end of the file".
 */
public class BKMediaTime {
    private long mBeginTime;
    private long mEndTime;

    /**
     * The whole file: from 0 to the end.
     */
    public static BKMediaTime getFullTime() {
        return new BKMediaTime();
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
}
