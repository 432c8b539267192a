package net.jalsavo.papyrus;

import android.content.Context;

import net.jalsavo.papyrus.sbml.Rect;

/**
 * A video from a video service, which also tells the video's title and author. Labels this view
 * owns (their "owner" is this view's id) show them when their "info" is "title" or "author".
 */
public abstract class PapyrusVendorVideoView extends PapyrusVideoObjectView {

    public PapyrusVendorVideoView(Context context, Rect frame) {
        super(context, frame);
    }

    protected abstract String getTitleForVideo();

    protected abstract String getAuthorForVideo();

    protected void updateInfoLabels() {
        for (PapyrusObjectView objectView : getDelegate().objectViewGetObjectViewsForOwner(this, getIdentifier())) {
            String info = objectView.valueForProperty("info", "");
            if (objectView instanceof PapyrusLabel && (info.equals("title") || info.equals("author"))) {
                ((PapyrusLabel)objectView).setText(info.equals("title") ? getTitleForVideo() : getAuthorForVideo());
            }
        }
    }
}
