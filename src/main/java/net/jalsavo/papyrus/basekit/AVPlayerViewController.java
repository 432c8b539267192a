package net.jalsavo.papyrus.basekit;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;
import android.widget.ImageView;

import net.jalsavo.papyrus.sbml.Rect;
import net.jalsavo.papyrus.sbml.Size;

/**
 * The on-screen part of an AVPlayer: the surface the video is drawn on, fitted to the video's size
 * inside the bounds, and a play/pause control. The player tells it when the video is prepared (the
 * control shows, unless hidden), of the video's size and of each state change (the control's icon
 * follows isPlaying).
 */
public class AVPlayerViewController extends UIView implements TextureView.SurfaceTextureListener {
    private static final int kControlSize = 96;

    private AVPlayer mPlayer;
    private TextureView mVideoView;
    private Surface mSurface;
    private ImageView mControl;
    private Size mVideoSize;
    private boolean mPrepared;
    private boolean mControlHidden;

    /**
     * Attaches itself to the player. A tap on the control goes to controlListener.
     */
    public AVPlayerViewController(Context context, Rect frame, AVPlayer player, OnClickListener controlListener) {
        super(context, frame);
        mPlayer = player;
        mVideoView = new TextureView(context);
        mVideoView.setSurfaceTextureListener(this);
        addView(mVideoView, new UILayoutParams(getBounds()));
        mControl = new ImageView(context);
        mControl.setImageResource(android.R.drawable.ic_media_play);
        mControl.setOnClickListener(controlListener);
        mControl.setVisibility(GONE);
        addView(mControl, new UILayoutParams(new Rect(0, 0, kControlSize, kControlSize)));
        layoutSubviews();
        player.attachController(this);
    }

    public void setControlHidden(boolean hidden) {
        mControlHidden = hidden;
        mControl.setVisibility((mPrepared && !hidden) ? VISIBLE : GONE);
    }

    public void didPrepareVideo() {
        mPrepared = true;
        setControlHidden(mControlHidden);
    }

    public void didUpdateVideoSize(Size size) {
        mVideoSize = size;
        layoutSubviews();
    }

    public void didRequestToUpdateControl() {
        mControl.setImageResource(mPlayer.isPlaying() ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
    }

    @Override
    protected void didChangeSize(Size size) {
        layoutSubviews();
    }

    /**
     * The video keeps its aspect ratio, centred; the control is centred.
     */
    private void layoutSubviews() {
        Rect bounds = getBounds();
        Rect videoFrame = bounds;
        if (mVideoSize != null && mVideoSize.width > 0 && mVideoSize.height > 0) {
            float scale = Math.min(bounds.width / mVideoSize.width, bounds.height / mVideoSize.height);
            float width = mVideoSize.width * scale;
            float height = mVideoSize.height * scale;
            videoFrame = new Rect((bounds.width - width) / 2, (bounds.height - height) / 2, width, height);
        }
        setFrame(mVideoView, videoFrame);
        setFrame(mControl, new Rect((bounds.width - kControlSize) / 2, (bounds.height - kControlSize) / 2, kControlSize, kControlSize));
    }

    @Override
    public void release() {
        mPlayer.detachController();
        super.release();
    }

    // <TextureView.SurfaceTextureListener>

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        mSurface = new Surface(surfaceTexture);
        mPlayer.setSurface(mSurface);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        mPlayer.setSurface(null);
        mSurface.release();
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }
}
