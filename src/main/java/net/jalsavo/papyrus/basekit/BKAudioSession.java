/*
 * Keeps a shared audio-session category in step with callers that start and stop audio, and passes
 * these events on to a static list of registered controls. initialize creates the list once and
 * sets the ambient category; activateWithType and deactivateWithType must come after it. On each
 * event the controls are asked in turn, newest first, until one reports that it handled the event.
 * Remote-control resignation goes to the observers that the app delegate enumerates.
 */
package net.jalsavo.papyrus.basekit;

import java.util.ArrayList;

public class BKAudioSession {
    public enum BKAudioSessionType {
        Transient,
        Playback,
        Record,
        PlayAndRecord
    }

    // @interface BKAudioSessionControl

    public interface Control {
        boolean audioSessionDidActivateWithType(BKAudioSessionType type, boolean interrupted);
        boolean audioSessionDidDeactivateWithType(BKAudioSessionType type);
    }

    // @interface BKAudioSessionObserver

    public interface Observer {
        void audioSessionDidChangeFocusForReason(int reason);
        void audioSessionDidRequestToResignRemoteControl();
    }

    // @class BKAudioSession

    private static DispatchOnce sAudioControlsOnce = new DispatchOnce();
    /**
     * Newest control first, because activation inserts at index 0; guarded by synchronizing on the
     * list itself.
     */
    private static ArrayList<Control> sAudioControls;

    public static boolean initialize() {
        // The list is created only on the first call, so later calls keep the controls already
        // registered.
        sAudioControlsOnce.dispatchOnce(new RunBlock() {
            @Override
            public void run(Object arg) {
                sAudioControls = new ArrayList<Control>();
            }
        });

        AVAudioSession session = AVAudioSession.getSharedInstance();
        session.setCategory(AVAudioSession.AVAudioSessionCategoryAmbient, 0);
        session.setActive(true);

        return true;
    }

    public static void activateWithType(BKAudioSessionType type, boolean interrupted,
                                        Control control, RunBlock completionBlock) {
        AVAudioSession session = AVAudioSession.getSharedInstance();
        // Only Playback gets its own category; Transient, Record and PlayAndRecord all use the
        // ambient category.
        session.setCategory(getAudioCategoryForType(type), 0);
        session.setActive(true);

        synchronized (sAudioControls) {
            // 처리한 컨트롤이 나오면 중단합니다.
            for (Control c : sAudioControls) {
                // Controls are offered the activation before the new control joins, so the
                // caller's own control never sees its own activation.
                if (c.audioSessionDidActivateWithType(type, interrupted)) {
                    break;
                }
            }

            if (control != null) {
                // Put at the front so it is asked first on later events.
                sAudioControls.add(0, control);
            }
        }

        // Run on every call after the lock is released, so it must not be null.
        completionBlock.run(null);
    }

    public static void deactivateWithType(BKAudioSessionType type,
                                          Control control) {
        AVAudioSession session = AVAudioSession.getSharedInstance();
        session.setCategory(AVAudioSession.AVAudioSessionCategoryAmbient, 0);
        // Deactivation returns to the ambient category but leaves the session active.
        session.setActive(true);

        synchronized (sAudioControls) {
            if (control != null) {
                // Removed before notifying, so the departing control is not told of its own
                // deactivation.
                sAudioControls.remove(control);
            }

            // 처리한 컨트롤이 나오면 중단합니다.
            for (Control c : sAudioControls) {
                if (c.audioSessionDidDeactivateWithType(type)) {
                    break;
                }
            }
        }
    }

    public static void resignRemoteControls() {
        BKAppDelegate.getSharedDelegate().enumerateAudioObserversWithHandler(new RunBlock() {
            @Override
            public void run(Object arg) {
                // arg 는 Observer 객체
                Observer observer = (Observer)arg;
                // Every enumerated observer is asked, with no early stop, unlike the control loops
                // above.
                observer.audioSessionDidRequestToResignRemoteControl();
            }
        });
    }


    private static String getAudioCategoryForType(BKAudioSessionType type) {
        if (type == BKAudioSessionType.Playback) {
            return AVAudioSession.AVAudioSessionCategoryPlayback;
        }
        else {
            return AVAudioSession.AVAudioSessionCategoryAmbient;
        }
    }

}
