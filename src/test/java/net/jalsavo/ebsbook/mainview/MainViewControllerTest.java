/*
 * Launches the main activity from an intent carrying notification extras and reads the catalog's
 * recorded events as one string. The first test checks that a notification with a message id
 * reaches the catalog as exactly one notify event, keeping the text extras but not the int
 * "count". The second checks that a launch without a message id delivers no notify event at all.
 */
package net.jalsavo.ebsbook.mainview;

import android.content.Intent;

import net.jalsavo.ebsbook.AppTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainViewControllerTest {

    @Test
    public void launchFromNotificationRunsNotifyScriptOnce() {
        // The "google.message_id" extra is what the second test omits, and without it no notify
        // event may appear.
        Intent launch = new Intent(Intent.ACTION_MAIN);
        launch.putExtra("google.message_id", "m6");
        launch.putExtra("t", "Sale");
        launch.putExtra("count", 3);
        ActivityController<MainViewController> controller = AppTestSupport.launch(launch);
        // A pause and resume cycle runs the lifecycle again, so a notify that fired on each resume
        // would be counted twice below.
        controller.pause().resume();
        // The app runs for 200 ms before the events are read, so that anything queued after the
        // launch has had its turn.
        AppTestSupport.runFor(200);

        String events = AppTestSupport.catalogEvents(controller.get());
        // Splitting with limit -1 keeps trailing empty pieces, so the number of pieces minus one
        // is the exact number of occurrences, even when the marker ends the string; for example
        // "a,X,b,X" split on "X" gives 3 pieces, meaning 2 events.
        assertEquals(events, 1, events.split("\"name\":\"notify\"", -1).length - 1);
        assertTrue(events, events.contains("\"t\":\"Sale\"") && events.contains("\"google.message_id\":\"m6\""));
        // The int extra must not reach the event data at all, not even as a key.
        assertFalse(events, events.contains("count"));
    }

    @Test
    public void launchWithoutMessageIdDeliversNoNotification() {
        Intent launch = new Intent(Intent.ACTION_MAIN);
        launch.putExtra("t", "Sale");
        ActivityController<MainViewController> controller = AppTestSupport.launch(launch);

        String events = AppTestSupport.catalogEvents(controller.get());
        assertFalse(events, events.contains("\"name\":\"notify\""));
    }
}
