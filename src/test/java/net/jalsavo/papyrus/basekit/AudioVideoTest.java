package net.jalsavo.papyrus.basekit;

import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaCodecInfo.CodecProfileLevel;
import android.media.MediaFormat;
import android.media.session.MediaSession;
import android.net.Uri;
import android.view.*;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.nio.*;
import java.util.*;
import java.util.concurrent.*;
import java.util.function.BooleanSupplier;

import net.jalsavo.ebsbook.AppTestSupport;
import net.jalsavo.papyrus.sbml.Rect;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

import static android.view.KeyEvent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

/** Jukebox, recorder and video player of the running app, on media the test makes and serves. */
@RunWith(RobolectricTestRunner.class)
public class AudioVideoTest implements BKJukebox.DataSource, AVPlayer.Delegate {
    private final CountDownLatch mHold = new CountDownLatch(1);
    private final ArrayList<String> mLog = new ArrayList<>();
    private final ArrayList<BKAudioTrack> mTracks = new ArrayList<>();
    private HttpServer mServer;
    private UIMainViewController mActivity;

    /** An MP4 box of the parts (ints as 4 bytes); with no type, just the parts. */
    static byte[] box(String type, Object... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Object p : parts) {
            out.writeBytes(p instanceof Integer ? ByteBuffer.allocate(4).putInt((Integer)p).array() : p instanceof String ? ((String)p).getBytes() : (byte[])p);
        }
        return type == null ? out.toByteArray() : box(null, out.size() + 8, type, out.toByteArray());
    }

    /**
     * Serves /v.mp4 (16x16 H.264, ten 100 ms frames), *.wav (30 s of 8 kHz silence) and /slow*
     * (its first 5 s, then nothing until hold opens), else 404; adds an H.264 decoder.
     */
    public static HttpServer serve(CountDownLatch hold) throws Exception {
        var level = new CodecProfileLevel();
        level.profile = level.level = 1;
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("avc").setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder
                .newBuilder().setMediaFormat(MediaFormat.createVideoFormat("video/avc", 16, 16)).setProfileLevels(new CodecProfileLevel[] {level})
                .setColorFormats(new int[] {21}).build()).build());
        byte[] stbl = box("stbl", box("stsd", 0, 1, box("avc1", 0, 1, new byte[16], 0x100010, 0x480000, 0x480000, 0, new byte[34], 0x18FFFF,
                box("avcC", 0x142C00A, 0xFFE10006, 0x6742C00A, 0xDA790100, 0x468CE38, new byte[] {-128}))), box("stts", 0, 1, 10, 100),
                box("stsc", 0, 1, 1, 10, 1), box("stsz", 0, 6, 10), box("stco", 0, 1, 32));
        byte[] mp4 = box(null, box("ftyp", "isom", 0, "isom"), box("mdat", "\0\0\0\2e\b".repeat(10)), box("moov", box("mvhd", 0, 0, 0, 1000, 1000,
                new byte[88]), box("trak", box("tkhd", 3, 0, 0, 1, 0, 1000, new byte[52], 0x100000, 0x100000), box("mdia",
                box("mdhd", 0, 0, 0, 1000, 1000, 0), box("hdlr", 0, 0, "vide", new byte[13]), box("minf", stbl)))));
        var wav = ByteBuffer.allocate(480044).put(box(null, "RIFF", 0, "WAVEfmt ", 0x10000000, 0x01000100, 0x401F0000, 0x803E0000, 0x02001000, "data"));
        wav.order(ByteOrder.LITTLE_ENDIAN).putInt(480000);
        var server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] data = path.endsWith(".mp4") ? mp4 : path.endsWith(".wav") ? wav.array() : null;
            exchange.sendResponseHeaders(data != null ? 200 : 404, data != null ? data.length : -1);
            try {
                exchange.getResponseBody().write(data, 0, path.startsWith("/slow") ? 80044 : data.length);
                exchange.getResponseBody().flush();
                hold.await(path.startsWith("/slow") ? 60 : 0, TimeUnit.SECONDS);
            } catch (Exception e) {
            }
            exchange.close();
        });
        server.start();
        return server;
    }

    public static String url(HttpServer server, String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** Runs the app until the condition holds (at most 20 s). */
    public static void until(BooleanSupplier condition) {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            AppTestSupport.runFor(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Gives each TextureView its surface, as the window's hardware layer does on a device. */
    public static void giveSurfaces(View view) {
        if (view instanceof TextureView) {
            ((TextureView)view).getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 16, 16);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup)view).getChildCount(); i++) {
            giveSurfaces(((ViewGroup)view).getChildAt(i));
        }
    }

    @Before
    public void setUp() throws Exception {
        mActivity = AppTestSupport.launch((Uri)null).get();
        mServer = serve(mHold);
    }

    @After
    public void tearDown() {
        mHold.countDown();
        mServer.stop(0);
    }

    private BKJukebox jukebox(String... paths) {
        for (String path : paths) {
            mTracks.add(new BKAudioTrack());
            mTracks.get(mTracks.size() - 1).setURL(Uri.parse(url(mServer, path)));
        }
        var jukebox = new BKJukebox();
        jukebox.setDataSource(this);
        jukebox.setDelegate(j -> mLog.add((j.getCurrentIndex() < 3 ? j.getCurrentIndex() : "-") + " " + j.getStatus() + " "
                + AVAudioSession.getSharedInstance().getCategory()));
        return jukebox;
    }

    /** A media button, pressed while the jukebox holds the media session. */
    private static void press(BKJukebox jukebox, int keyCode) {
        MediaSession.Callback callback = getField(getField(getField(jukebox, "mMediaSession"), "mCallback"), "mCallback");
        callback.onMediaButtonEvent(new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(0, keyCode)));
    }

    @Test
    public void jukeboxPlaysTracksInTurnToTheirEndTimesAndAnswersFocusAndMediaButtons() {
        var jukebox = jukebox("/a.wav", "/slow1.wav", "/slow2.wav");
        mTracks.get(1).setEndTime(500);
        jukebox.playAtIndex(0);
        // Track 0 plays to its end; track 1 stops at its end time, as it never loads to its end.
        until(() -> mLog.size() == 3);
        var focus = shadowOf(mActivity.getSystemService(AudioManager.class)).getLastAudioFocusRequest().listener;
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        press(jukebox, KEYCODE_MEDIA_PLAY);
        press(jukebox, KEYCODE_MEDIA_PAUSE);
        jukebox.setRepeats(true);
        jukebox.playAtIndex(1);
        until(() -> mLog.size() == 8);
        jukebox.stop();
        assertEquals("[0 Playing Playback, 1 Playing Playback, 2 Playing Playback, 2 Paused Ambient, 2 Playing Playback, 2 Paused Ambient, "
                + "1 Playing Playback, 1 Playing Playback, - Stopped Ambient]", mLog.toString());
    }

    @Test
    public void jukeboxPrevAndNextStopAtTheEndsUnlessItLoopsWhileMediaButtonsWrap() {
        var jukebox = jukebox("/slow.wav", "/slow.wav", "/slow.wav");
        jukebox.playAtIndex(0);
        jukebox.prev();
        jukebox.prev();
        jukebox.playAtIndex(2);
        jukebox.next();
        jukebox.playAtIndex(3);
        jukebox.playAtIndex(2);
        press(jukebox, KEYCODE_MEDIA_NEXT);
        press(jukebox, KEYCODE_MEDIA_PREVIOUS);
        jukebox.setLoop(true);
        jukebox.next();
        jukebox.prev();
        jukebox.prev();
        assertEquals("[0, -, -, 2, -, 2, 0, 2, 0, 2, 1]", mLog.toString().replaceAll(" [A-Z]\\w+", ""));
    }

    @Test
    public void playerPreparesOnceItHasASurfaceAndTellsOfSizeStateEndAndErrors() {
        var player = new AVPlayer();
        player.setDelegate(this);
        var controller = new AVPlayerViewController(mActivity, new Rect(0, 0, 320, 180), player, null);
        player.setVideoURL(Uri.parse(url(mServer, "/v.mp4")), null);
        AppTestSupport.runFor(500);
        assertFalse(player.isPrepared());
        giveSurfaces(controller);
        until(player::isPrepared);
        // 16x16 fits the 320x180 bounds as 180x180, centred; the control shows.
        Rect frame = UIView.getFrameOfView(controller.getChildAt(0));
        assertEquals("70 180 0", (int)frame.x + " " + (int)frame.height + " " + controller.getChildAt(1).getVisibility());
        var window = mActivity.getWindow().getAttributes();
        player.play();
        assertEquals(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, window.flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        until(() -> mLog.size() == 2);
        assertTrue(player.getCurrentTime() >= 1000 && !player.isPlaying());
        assertEquals(0, window.flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        player.setVideoURL(Uri.parse(url(mServer, "/missing")), null);
        until(() -> mLog.size() == 3);
        assertEquals("[prepared 1000, finished true, finished false]", mLog.toString());
    }

    private AVAudioRecorder recorder() {
        var recorder = new AVAudioRecorder(Uri.parse("file:///r.3gp"), new HashMap<>());
        recorder.setDelegate((r, successfully) -> mLog.add("" + successfully));
        return recorder;
    }

    /** Answers the last permission request, as the user does; gives its request code. */
    private int answer(boolean granted) {
        var request = shadowOf(mActivity).getLastRequestedPermission();
        shadowOf(mActivity.getApplication()).grantPermissions(granted ? request.requestedPermissions : new String[0]);
        mActivity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {granted ? 0 : -1});
        return request.requestCode;
    }

    @Test
    public void recorderRecordsOnceGrantedKeepsItsTimeAndReportsTheEndAndErrors() {
        var recorder = recorder();
        recorder.prepareToRecord();
        assertEquals(ShadowMediaRecorder.STATE_DATA_SOURCE_CONFIGURED, shadowOf(recorder).getState());
        answer(true);
        assertEquals(ShadowMediaRecorder.STATE_PREPARED, shadowOf(recorder).getState());
        recorder.record();
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(recorder).getState());
        AppTestSupport.runFor(300);
        recorder.pause();
        long time = recorder.getCurrentTime();
        AppTestSupport.runFor(300);
        assertTrue(time >= 300 && recorder.getCurrentTime() == time);
        recorder.record();
        AppTestSupport.runFor(200);
        assertTrue(recorder.getCurrentTime() >= time + 200);
        recorder.stop();
        assertEquals(0, recorder.getCurrentTime());
        AppTestSupport.runFor(20);
        shadowOf(recorder).getErrorListener().onError(recorder, 1, 0);
        assertEquals("[true, false]", mLog.toString());
    }

    @Test
    public void recorderDoesNothingWhenDeniedAndAsksNoMoreOnceGranted() {
        var recorder = recorder();
        recorder.prepareToRecord();
        answer(false);
        recorder.record();
        int code = answer(false);
        assertEquals(ShadowMediaRecorder.STATE_DATA_SOURCE_CONFIGURED, shadowOf(recorder).getState());
        shadowOf(mActivity.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        recorder.prepareToRecord();
        recorder.record();
        assertEquals(code + " 5 []", answer(false) + " " + shadowOf(recorder).getState() + " " + mLog);
    }

    private static String object(String id, String properties) {
        String object = "{'id': '" + id + "', 'height': '180', " + properties;
        for (String e : new String[] {"preview", "ready", "playing", "paused", "finished"}) {
            object += ", 'action-when-" + e + "': 'note', 'params-when-" + e + "': {'what': '" + id + " " + e + "'}, 'script-when-" + e + "': '" + id + "." + e + "'";
        }
        return object + "}";
    }

    private String events(String id) {
        return mLog.stream().filter(e -> e.startsWith(id)).map(e -> e.substring(id.length() + 1)).collect(java.util.stream.Collectors.toList()).toString();
    }

    @Test
    public void videoObjectsOfAPageLoadWhenActivatedPlayPauseAndFinishWithTheirActionsAndScripts() throws Exception {
        var dir = new java.io.File(mActivity.getFilesDir(), "catalogs/T7/resources");
        dir.mkdirs();
        java.nio.file.Files.writeString(new java.io.File(dir, "main.sbml").toPath(), ("{'objects': [" + object("web", "'type': 'webvideo', 'url': '" + url(mServer, "/v.mp4") + "'")
                + ", " + object("yt", "'type': 'youtube', 'video-id': 'PapyrusDemo', 'loads-immediately': 'yes'") + "]}").replace('\'', '"'));
        java.nio.file.Files.writeString(new java.io.File(dir, "main.js").toPath(), "function on(id) { var o = {}; ['preview', 'ready', 'playing', 'paused', 'finished']"
                + ".forEach(function(e) { o[e] = function() { view.action('note', { what: id + ' ' + e + '-js' }); }; }); return o; }\nvar web = on('web'), yt = on('yt');");
        var view = new net.jalsavo.storebase.StoreBaseView(mActivity, new Rect(0, 0, 360, 640));
        view.setDelegate((v, action, params) -> mLog.add((String)params.valueForProperty("what")));
        view.setCatalog(new net.jalsavo.papyrus.store.StoreCatalog("T7"));
        view.loadPageWithName("main");
        mActivity.setContentView(view);
        AppTestSupport.runFor(200);
        assertEquals("[] [preview, preview-js, ready, ready-js]", events("web") + " " + events("yt"));
        view.didAppear();
        giveSurfaces(view);
        until(() -> events("web").contains("ready-js"));
        for (String action : new String[] {"play", "pause", "play"}) {
            view.getObjectViewForIdentifier("web").performAction(action, null);
            view.getObjectViewForIdentifier("yt").performAction(action, null);
        }
        until(() -> mLog.size() == 24);
        String expected = "[preview, preview-js, ready, ready-js, playing, playing-js, paused, paused-js, playing, playing-js, finished, finished-js]";
        assertEquals(expected + expected, events("web") + events("yt"));
    }

    public int getNumberOfTracksInJukebox(BKJukebox jukebox) { return mTracks.size(); }

    public BKAudioTrack jukeboxTrackAtIndex(BKJukebox jukebox, int index) { return mTracks.get(index); }

    public boolean shouldDuckOthersWhenPlayForJukebox(BKJukebox jukebox) { return false; }

    public boolean shouldPauseWhenDuckForJukebox(BKJukebox jukebox) { return false; }

    public void playerDidPrepareVideo(AVPlayer player) { mLog.add("prepared " + player.getDuration()); }

    public void playerDidFinishPlayingVideo(AVPlayer player, boolean completed) { mLog.add("finished " + completed); }
}
