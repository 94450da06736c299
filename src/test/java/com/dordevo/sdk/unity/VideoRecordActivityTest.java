/*
 * Drives VideoRecordActivity's static calls against the device that GameAndDevice sets up and
 * checks what reaches the game through unityMessages. The cases cover the permission request with
 * the microphone, consent, the recorder's state, the capture path, audio on and off, refused
 * storage or consent, a setup failure, a stop with nothing recording and the video size on a large
 * display. The @After resets the static settings so that no state carries into the next test.
 */
package com.dordevo.sdk.unity;

import static com.dordevo.sdk.unity.GameAndDevice.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.media.MediaRecorder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoRecordActivityTest {
    private static final String DENIED = "FASVideoMaker.OnVideoRecording: PermissionDenied";
    private Activity game;

    @Before
    public void startGame() {
        game = GameAndDevice.startGame();
    }

    @After
    public void endGame() {
        GameAndDevice.endGame();
    }

    /**
     * The recorder is a private static field read by reflection: get(null) works only because the
     * field is static, and if the field is renamed getDeclaredField throws NoSuchFieldException.
     */
    private static ShadowMediaRecorder recorder() throws ReflectiveOperationException {
        Field field = VideoRecordActivity.class.getDeclaredField("mMediaRecorder");
        field.setAccessible(true);
        return shadowOf((MediaRecorder) field.get(null));
    }

    @Test
    public void startAndStopRecord() throws Exception {
        VideoRecordActivity.StartRecord(game, false);
        VideoRecordActivity asking = launched();
        assertTrue(List.of(shadowOf(asking).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.RECORD_AUDIO));
        answerStorage(asking, true);
        // Once storage is granted the helper stays open and waits for the screen-capture consent.
        assertFalse(asking.isFinishing());
        answerConsent(asking, true);
        // The recorder only reaches the recording state after consent has been accepted.
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder().getState());

        VideoRecordActivity.StopRecord();
        // The OnCompleted message carries the capture path, the same one that GetFileName(game)
        // returns.
        assertEquals(List.of("FASVideoMaker.OnCompleted: " + VideoRecordActivity.GetFileName(game)), unityMessages());
    }

    @Test
    public void getFileNameIsCaptureInExternalFiles() {
        String capture = new File(game.getExternalFilesDir(null), "capture.mp4").getPath();
        assertEquals(capture, VideoRecordActivity.GetFileName(game));

        VideoRecordActivity.StartRecord(game, false);
        launched();
        // Once a recording has been started, GetFileName() without an activity gives the same
        // path.
        assertEquals(capture, VideoRecordActivity.GetFileName());
    }

    @Test
    public void setAudioRecordingFalseLeavesOutTheMicrophone() throws Exception {
        record(game, false);
        assertEquals(MediaRecorder.AudioSource.MIC, recorder().getAudioSource());
        VideoRecordActivity.StopRecord();

        VideoRecordActivity.setAudioRecording(false);
        record(game, false);
        // With audio off, no audio source is expected to be set, so the shadow reports 0 instead
        // of MIC.
        assertEquals(0, recorder().getAudioSource());
    }

    @Test
    public void checkWriteExternalStorage() {
        // startGame grants no permission, so the check starts out false.
        assertFalse(VideoRecordActivity.CheckWriteExternalStorage());
        grantStorage();
        assertTrue(VideoRecordActivity.CheckWriteExternalStorage());
    }

    @Test
    public void messagesGoToTheNamedGameObject() {
        VideoRecordActivity.gameObjectName = "Recorder";
        VideoRecordActivity.StartRecord(game, false);
        answerStorage(launched(), false);
        assertEquals(List.of("Recorder.OnVideoRecording: PermissionDenied"), unityMessages());
    }

    @Test
    public void refusedStorageOrConsentIsPermissionDenied() {
        VideoRecordActivity.StartRecord(game, false);
        VideoRecordActivity asking = launched();
        answerStorage(asking, false);
        assertTrue(asking.isFinishing());

        // Storage is now granted, so the second helper is answered only with the refused consent.
        grantStorage();
        VideoRecordActivity.StartRecord(game, false);
        VideoRecordActivity consenting = launched();
        answerConsent(consenting, false);
        assertTrue(consenting.isFinishing());
        assertEquals("Screen Cast Permission Denied", ShadowToast.getTextOfLatestToast());
        // Both refusals, storage and consent, send the same PermissionDenied message.
        assertEquals(List.of(DENIED, DENIED), unityMessages());
    }

    /** On a device without camcorder profiles the setup fails: the game is told and the helper closes. */
    @Test
    public void failedSetupIsReported() {
        // reset drops the 720p profile that startGame added, so the recorder setup has no profile
        // to use.
        ShadowCamcorderProfile.reset();
        grantStorage();
        VideoRecordActivity.StartRecord(game, false);
        assertTrue(launched().isFinishing());
        assertEquals(List.of("FASVideoMaker.OnVideoRecording: Error in initial Setup For VideoRecord"), unityMessages());
    }

    @Test
    public void stopWithNothingRecording() {
        VideoRecordActivity.StopRecord();
        assertEquals(List.of(), unityMessages());

        // With nothing running, StopRecord() sends nothing, while StopRecord(game) reports the
        // null pointer it caught.
        VideoRecordActivity.StopRecord(game);
        assertEquals(List.of("FASVideoMaker.OnVideoRecording: Caught null pointer exception in stopVideoRecording"),
                unityMessages());
    }

    /** The display's 1440x2960 becomes 1080 wide and 2220 high, rounded up to a multiple of 8. */
    @Test
    @Config(qualifiers = "w360dp-h740dp-xxxhdpi")
    public void largeDisplayIsScaledToShorterSide1080() throws Exception {
        // xxxhdpi is 4 pixels per dp, so 360x740 dp is 1440x2960 pixels. Scaling by 1080/1440 =
        // 0.75 gives 2220, and 2220/8 = 277.5 rounds up to 278, which gives 278 × 8 = 2224.
        record(game, false);
        assertEquals(1080, recorder().getVideoWidth());
        assertEquals(2224, recorder().getVideoHeight());
    }
}
