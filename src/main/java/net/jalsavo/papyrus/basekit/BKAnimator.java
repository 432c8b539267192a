package net.jalsavo.papyrus.basekit;

/**
 * Block-style animations: the frame, alpha and transform changes made inside the block animate
 * together over the duration, then the completion runs with Boolean true.
 */
public class BKAnimator {

    public static void animateWithDuration(long duration, Runnable animations, RunBlock completion) {
        UIAnimation.beginAnimations(duration);
        try {
            animations.run();
        } finally {
            UIAnimation.commitAnimations(completion);
        }
    }
}
