/*
 * Runs the app's media classes against a local HTTP server that serves a generated MP4 and WAV
 * files, some sent slowly, with a 404 for any path without a dot. The test itself is the jukebox's
 * data source and the player's delegate; the jukebox delegate and the player callbacks append to a
 * shared log, and the assertions compare that log with the expected sequence. Tracks collect in
 * mTracks and are served back by index. The recorder tests answer runtime permission requests
 * through the activity's result path, and the video test loads a catalog page whose objects report
 * actions and scripts.
 */
package net.jalsavo.papyrus.basekit;

import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaFormat;
import android.media.session.MediaSession;
import android.net.Uri;
import android.view.*;

import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.*;

import net.jalsavo.papyrus.sbml.Rect;
import net.jalsavo.papyrus.store.StoreCatalog;
import net.jalsavo.storebase.StoreBaseView;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

import static android.content.pm.PackageManager.*;
import static android.view.KeyEvent.*;
import static net.jalsavo.ebsbook.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

/** Jukebox, recorder, video player and video objects of the running app, on media it serves. */
@RunWith(RobolectricTestRunner.class)
public class AudioVideoTest implements BKJukebox.DataSource, AVPlayer.Delegate {
    /**
     * Shared log of jukebox states, player callbacks, recorder results and page actions, in the
     * order they happened.
     */
    private final ArrayList<String> mLog = new ArrayList<>();
    /**
     * The jukebox's tracks by index; jukebox() appends to this list, so one test builds one
     * jukebox.
     */
    private final ArrayList<BKAudioTrack> mTracks = new ArrayList<>();
    private HttpServer mServer;
    private String mUrl;
    private UIMainViewController mActivity;

    /** An MP4 box of the parts (ints as 4 bytes); with no type, just the parts. */
    private static byte[] box(String type, Object... parts) {
        var out = new ByteArrayOutputStream();
        for (Object p : parts) {
            // Integers go out as 4 big-endian bytes, strings as their bytes, and byte arrays
            // unchanged.
            out.writeBytes(p instanceof Integer ? ByteBuffer.allocate(4).putInt((Integer)p).array() : p instanceof String ? ((String)p).getBytes() : (byte[])p);
        }
        // A typed box is size, type and content, with the size counting the 8 header bytes; for
        // example box("ftyp", "isom", 0) is 8 + 8 = 16 bytes.
        return type == null ? out.toByteArray() : box(null, out.size() + 8, type, out.toByteArray());
    }

    /** Serves /v.mp4 (16x16 H.264, 1 s), *.wav (30 s), /slow*.wav (5 s, then 10 ms a 0.1 s), else 404. */
    @Before
    public void setUp() throws Exception {
        mActivity = launch((Uri)null).get();
        // Registers an AVC decoder with Robolectric's codec list, so the player can find one for
        // the served video.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("avc").setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder
                .newBuilder().setMediaFormat(MediaFormat.createVideoFormat("video/avc", 16, 16)).setColorFormats(new int[] {21}).build()).build());
        byte[] stbl = box("stbl", box("stsd", 0, 1, box("avc1", 0, 1, new byte[16], 0x100010, new byte[50],
                box("avcC", 0x142C00A, 0xFFE10006, 0x6742C00A, 0xDA790100, 0x468CE38, new byte[] {-128}))), box("stts", 0, 1, 10, 100),
                box("stsc", 0, 1, 1, 10, 1), box("stsz", 0, 6, 10), box("stco", 0, 1, 24));
        // ftyp takes 16 bytes and mdat's header 8 more, so the samples start at offset 24, the
        // offset stco gives.
        byte[] mp4 = box(null, box("ftyp", "isom", 0), box("mdat", "\0\0\0\2e\b".repeat(10)), box("moov", box("mvhd", 0, 0, 0, 1000),
                box("trak", box("tkhd", 3, 0, 0, 1, 0, 1000, new byte[60]), box("mdia",
                box("mdhd", 0, 0, 0, 1000, 1000, 0), box("hdlr", 0, 0, "vide"), box("minf", stbl)))));
        // The buffer is 480044 bytes with the header at its start; at 30 s that is 16000 bytes a
        // second after the header.
        byte[] wav = ByteBuffer.allocate(480044).put(box(null, "RIFF", 0, "WAVEfmt ", 0x10000000, 0x1000100, 0x401F0000, 0x803E0000, 0x2001000, "data", 0x530700)).array();
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Each exchange gets its own thread, so a slow download does not hold up other requests.
        mServer.setExecutor(r -> new Thread(r).start());
        mServer.createContext("/", ex -> {
            var path = ex.getRequestURI().getPath();
            var data = path.endsWith(".mp4") ? mp4 : wav;
            // Slow paths first send 80044 bytes, that is 5 s of audio after the header.
            int end = path.startsWith("/slow") ? 80044 : data.length;
            // The declared length is the full data even for a 404, so the player has to tell the
            // error from the status alone.
            ex.sendResponseHeaders(path.contains(".") ? 200 : 404, data.length);
            try (var out = ex.getResponseBody()) {
                // The rest follows in 160-byte chunks, each 10 ms of audio, one every 100 ms.
                for (out.write(data, 0, end); end < data.length; end += 160) {
                    out.flush();
                    Thread.sleep(100);
                    out.write(data, end, 160);
                }
            } catch (InterruptedException e) {
            }
        });
        mServer.start();
        // Port 0 let the system choose a free port, which is read back here.
        mUrl = "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    @After
    public void tearDown() {
        mServer.stop(0);
    }

    private BKJukebox jukebox(String... paths) {
        for (String path : paths) {
            mTracks.add(new BKAudioTrack());
            // Every track is a URL on the local server, so the path picks normal, slow, video or
            // missing content.
            mTracks.get(mTracks.size() - 1).setURL(Uri.parse(mUrl + path));
        }
        var jukebox = new BKJukebox();
        jukebox.setDataSource(this);
        // Each change is logged as index, status and audio session category, with "-" for any
        // index of 3 or more.
        jukebox.setDelegate(j -> mLog.add((j.getCurrentIndex() < 3 ? j.getCurrentIndex() : "-") + " " + j.getStatus() + " "
                + AVAudioSession.getSharedInstance().getCategory()));
        return jukebox;
    }

    /** Presses a media button on the jukebox's media session. */
    private static void press(BKJukebox jukebox, int keyCode) {
        // Reads private fields to reach the callback that the jukebox's media session was given,
        // then sends it a media-button intent.
        MediaSession.Callback callback = getField(getField(getField(jukebox, "mMediaSession"), "mCallback"), "mCallback");
        callback.onMediaButtonEvent(new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(0, keyCode)));
    }

    @Test
    public void jukeboxPlaysToEndTimesAndAnswersFocusAndButtons() {
        var jb = jukebox("/a.wav", "/slow1.wav", "/slow2.wav");
        // Track 1 stops at 500 ms, well before the slow download ends.
        mTracks.get(1).setEndTime(500);
        jb.playAtIndex(0);
        // Track 0 plays to its end, track 1 (loading slowly) to its end time.
        runUntil(() -> mLog.size() == 3);
        var focus = shadowOf(mActivity.getSystemService(AudioManager.class)).getLastAudioFocusRequest().listener;
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        // The two losses together leave only one "Paused Ambient" entry in the log.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        press(jb, KEYCODE_MEDIA_PLAY);
        // With repeats on, track 1 restarts at its end time, which logs a second "1 Playing".
        jb.setRepeats(true);
        jb.playAtIndex(1);
        runUntil(() -> mLog.size() >= 7);
        jb.stop();
        // The last entry shows that stop() returns the audio session to Ambient.
        assertEquals("[0 Playing Playback, 1 Playing Playback, 2 Playing Playback, 2 Paused Ambient, 2 Playing Playback, "
                + "1 Playing Playback, 1 Playing Playback] - Stopped Ambient", mLog.subList(0, 7) + " " + mLog.get(mLog.size() - 1));
    }

    @Test
    public void jukeboxStopsAtTheEndsUnlessItLoopsButButtonsWrap() {
        var jb = jukebox("/slow.wav", "/slow.wav", "/slow.wav");
        jb.playAtIndex(0);
        // Stepping past either end, or outside the tracks, leaves the jukebox stopped, logged as
        // "-", until loop is set; the media buttons wrap round even without it.
        jb.prev();
        jb.prev();
        jb.playAtIndex(2);
        jb.next();
        jb.playAtIndex(3);
        jb.playAtIndex(2);
        press(jb, KEYCODE_MEDIA_NEXT);
        press(jb, KEYCODE_MEDIA_PREVIOUS);
        jb.setLoop(true);
        jb.next();
        jb.prev();
        jb.prev();
        // The regex strips the status and category words, leaving only the indexes.
        assertEquals("[0, -, -, 2, -, 2, 0, 2, 0, 2, 1]", mLog.toString().replaceAll(" [A-Z]\\w+", ""));
    }

    @Test
    public void jukeboxSwitchesClipsSeeksWhilePausedAndResumesOnlyATrack() {
        var jb = jukebox("/slow.wav", "/slow.wav");
        mTracks.get(0).setEndTime(8000);
        jb.playAtIndex(0);
        runFor(300);
        // A full-length track follows one with an end time.
        jb.playAtIndex(1);
        runFor(1000);
        jb.pause();
        // The seek is made while paused, and resuming must continue from it.
        jb.setCurrentTime(20000);
        jb.resume();
        runFor(300);
        long time = jb.getCurrentTime();
        jb.stop();
        // resume() after stop() must not start playback again, so no entry follows "Stopped".
        jb.resume();
        runFor(300);
        // The time read after resuming must fall between 20000 and 21000.
        assertEquals("[0 Playing Playback, 1 Playing Playback, 1 Paused Ambient, 1 Playing Playback, - Stopped Ambient] true",
                mLog + " " + (time >= 20000 && time < 21000));
    }

    @Test
    public void playerPreparesOnASurfaceAndTellsOfSizeEndAndErrors() {
        var player = new AVPlayer();
        player.setDelegate(this);
        var controller = new AVPlayerViewController(mActivity, new Rect(0, 0, 320, 180), player, null);
        player.setVideoURL(Uri.parse(mUrl + "/v.mp4"), null);
        runFor(500);
        // Without a surface, the player stays unprepared even after 500 ms.
        assertFalse(player.isPrepared());
        // As the window's hardware layer does on a device:
        var texture = new SurfaceTexture(0);
        // Only a surface lets the player prepare, and this call gives it one.
        controller.onSurfaceTextureAvailable(texture, 16, 16);
        runUntil(player::isPrepared);
        // 16x16 fits the 320x180 bounds as 180x180, centred; the control shows.
        Rect frame = UIView.getFrameOfView(controller.getChildAt(0));
        // The 16x16 video scaled into 320x180 is 180x180, so x is (320 - 180) / 2 = 70, and the
        // control view has visibility 0, VISIBLE.
        assertEquals("70 180 0", (int)frame.x + " " + (int)frame.height + " " + controller.getChildAt(1).getVisibility());
        player.play();
        runUntil(() -> mLog.size() == 2);
        player.setVideoURL(Uri.parse(mUrl + "/missing"), null);
        // The path "/missing" has no dot, so the server answers 404, reported as finished false at
        // time 0.
        runUntil(() -> mLog.size() == 3);
        assertEquals("[prepared 1000, finished true 1000, finished false 0]", mLog.toString());
        // Audio alone prepares too; stopped, it prepares again on the next surface.
        player.setVideoURL(Uri.parse(mUrl + "/a.wav"), null);
        runUntil(player::isPrepared);
        player.stop();
        controller.onSurfaceTextureDestroyed(texture);
        controller.onSurfaceTextureAvailable(new SurfaceTexture(0), 16, 16);
        // After stop and a destroyed surface, the new surface prepares the same audio again,
        // reporting its 30000 ms duration.
        runUntil(player::isPrepared);
        assertEquals("[prepared 30000, prepared 30000]", mLog.subList(3, 5).toString());
    }

    /** The user's answer to the last permission request. */
    private void answer(int result) {
        var request = shadowOf(mActivity).getLastRequestedPermission();
        // Delivers a permission answer as the activity's result for its last request; 0 is
        // PERMISSION_GRANTED and -1 is PERMISSION_DENIED.
        shadowOf(mActivity).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode, -1, new Intent()
                .putExtra(EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions).putExtra(EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[] {result}));
    }

    @Test
    public void recorderRecordsOnceGrantedAndKeepsItsTime() {
        var rec = new AVAudioRecorder(Uri.parse("file:///r.3gp"), new HashMap<>());
        rec.setDelegate((r, ok) -> mLog.add("" + ok));
        rec.prepareToRecord();
        answer(0);
        rec.record();
        // Both prepareToRecord and record ask for permission here, and each request gets its own
        // answer.
        answer(0);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(rec).getState());
        runFor(300);
        rec.pause();
        long time = rec.getCurrentTime();
        runFor(300);
        // While paused the recorder's time stays frozen, after at least 300 ms recorded.
        assertTrue(time >= 300 && rec.getCurrentTime() == time);
        rec.stop();
        // After stop() the time reads 0 again.
        assertEquals(0, rec.getCurrentTime());
        runFor(20);
        // An injected error reaches the delegate as false, after stop's true.
        shadowOf(rec).getErrorListener().onError(rec, 1, 0);
        assertEquals("[true, false]", mLog.toString());
    }

    @Test
    public void recorderDoesNothingWhenDenied() {
        var rec = new AVAudioRecorder(Uri.parse("file:///r.3gp"), new HashMap<>());
        rec.record();
        answer(-1);
        // When permission is denied, the recorder stays configured and never starts recording.
        assertEquals(ShadowMediaRecorder.STATE_DATA_SOURCE_CONFIGURED + " false", shadowOf(rec).getState() + " " + rec.isRecording());
    }

    private static String object(String id, String properties) {
        for (String e : "ready playing paused finished".split(" ")) {
            // Each of the four events gets an action named "<id> <event>" and the script js, so
            // every event logs two entries.
            properties += ", 'action-when-" + e + "': '" + id + " " + e + "', 'script-when-" + e + "': 'js'";
        }
        return "{'id': '" + id + "', " + properties + "}";
    }

    @Test
    public void videoObjectsLoadWhenActivatedPlayPauseFinishAndLoadAgain() throws Exception {
        var dir = Files.createDirectories(mActivity.getFilesDir().toPath().resolve("catalogs/T7/resources"));
        Files.writeString(dir.resolve("main.sbml"), ("{'objects': [" + object("web", "'type': 'webvideo', 'url': '" + mUrl + "/v.mp4'")
                + ", " + object("yt", "'type': 'youtube', 'video-id': 'PapyrusDemo', 'loads-immediately': 'yes'") + "]}").replace('\'', '"'));
        Files.writeString(dir.resolve("main.js"), "function js() { view.action('js', {}); }");
        var view = new StoreBaseView(mActivity, new Rect(0, 0, 360, 640));
        view.setDelegate((v, action, params) -> mLog.add(action));
        view.setCatalog(new StoreCatalog("T7"));
        view.loadPageWithName("main");
        var web = view.getObjectViewForIdentifier("web");
        ((AVPlayerViewController)((ViewGroup)web.getChildAt(0)).getChildAt(0)).onSurfaceTextureAvailable(new SurfaceTexture(0), 16, 16);
        runFor(500);
        // Only the immediate YouTube object is ready before activation; the web video waits for
        // didAppear.
        assertEquals(2, mLog.size());
        view.didAppear();
        runUntil(() -> mLog.size() == 4);
        for (String action : "play pause play".split(" ")) {
            web.performAction(action, null);
            view.getObjectViewForIdentifier("yt").performAction(action, null);
        }
        // The web video (1 s) ends before the YouTube one (5 s).
        runUntil(() -> mLog.size() == 20);
        // The web video is 1 s long, so it finishes before the 5 s YouTube one.
        assertEquals("[yt ready, js, web ready, js, web playing, js, yt playing, js, web paused, js, yt paused, js, web playing, js, yt playing, js, "
                + "web finished, js, yt finished, js]", mLog.toString());
        // Activated a second time, both videos load again, the immediate one too, and still fire their actions.
        view.didDisappear();
        view.didAppear();
        runUntil(() -> mLog.size() == 24);
        // The order of the two ready events is not fixed, so only their presence is checked.
        assertTrue(mLog.subList(20, 24).containsAll(List.of("web ready", "yt ready")));
        web.performAction("play", null);
        runUntil(() -> mLog.size() == 26);
        assertEquals("[web playing, js]", mLog.subList(24, 26).toString());
    }

    public int getNumberOfTracksInJukebox(BKJukebox j) { return mTracks.size(); }

    public BKAudioTrack jukeboxTrackAtIndex(BKJukebox j, int i) { return mTracks.get(i); }

    /**
     * No ducking of other audio, and no pausing when ducked.
     */
    public boolean shouldDuckOthersWhenPlayForJukebox(BKJukebox j) { return false; }

    public boolean shouldPauseWhenDuckForJukebox(BKJukebox j) { return false; }

    public void playerDidPrepareVideo(AVPlayer p) { mLog.add("prepared " + p.getDuration()); }

    /**
     * The time is clamped to 1000, so a finished 1 s video always logs the same number.
     */
    public void playerDidFinishPlayingVideo(AVPlayer p, boolean ok) { mLog.add("finished " + ok + " " + Math.min(p.getCurrentTime(), 1000)); }
}
