package com.dordevo.sdk.unity;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.compat.Compatibility;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

import com.unity3d.player.UnityPlayer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

/** Plays the Unity game's and the device's part around VideoRecordActivity under Robolectric. */
final class GameAndDevice {
    static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    private GameAndDevice() {
    }

    /** A game activity made Unity's current one, on a device with a back camera and its profiles. */
    static Activity startGame() {
        // A device lets a target-28 app project without a callback; Robolectric has to be told.
        Compatibility.setOverrides(new Compatibility.ChangeConfig(new HashSet<>(), new HashSet<>(List.of(269849258L))));
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_720P, ShadowCamcorderProfile.createProfile(
                30, CamcorderProfile.QUALITY_720P, MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264,
                2000000, 30, 1280, 720, MediaRecorder.AudioEncoder.AAC, 128000, 44100, 2));
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        return UnityPlayer.currentActivity;
    }

    /** The activity's state is static and outlives a test: no recording or setting is left over. */
    static void endGame() {
        VideoRecordActivity.StopRecord();
        VideoRecordActivity.setAudioRecording(true);
        VideoRecordActivity.addToRoll = false;
        VideoRecordActivity.gameObjectName = "FASVideoMaker";
    }

    /** The activity that the last startActivity asked for, built as the system would. */
    static VideoRecordActivity launched() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(VideoRecordActivity.class, intent).setup().get();
    }

    static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
    }

    /** The user's answer to the permissions that the activity asked for. */
    static void answerStorage(VideoRecordActivity activity, boolean granted) {
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        if (granted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        }
        int[] results = new int[asked.length];
        Arrays.fill(results, granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        activity.onRequestPermissionsResult(VideoRecordActivity.PERMISSION_CODE, asked, results);
    }

    /** The user's answer to the screen-capture consent that the activity asked for. */
    static void answerConsent(VideoRecordActivity activity, boolean accepted) {
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        Intent data = new Intent();
        if (accepted) {
            Binder binder = new Binder();
            binder.attachInterface((IMediaProjection) Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(),
                    new Class<?>[] {IMediaProjection.class}, (proxy, method, args) -> answer(method.getReturnType(), binder)),
                    IMediaProjection.Stub.DESCRIPTOR);
            Bundle extras = new Bundle();
            extras.putBinder(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, binder);
            data.putExtras(extras);
        }
        shadowOf(activity).receiveResult(asked, accepted ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
    }

    /** The system's side of a granted projection: valid, with every capability. */
    private static Object answer(Class<?> type, IBinder binder) {
        if (type == boolean.class) {
            return true;
        }
        if (type == int.class) {
            return 0;
        }
        return type == IBinder.class ? binder : null;
    }

    /** Storage granted, StartRecord and the consent accepted: a running recording. */
    static void record(Activity game, boolean addToCameraRoll) {
        grantStorage();
        VideoRecordActivity.StartRecord(game, addToCameraRoll);
        answerConsent(launched(), true);
    }

    /** What the device's recorder would have written to the capture file. */
    static void writeCapture(byte[] bytes) throws IOException {
        Files.write(new File(VideoRecordActivity.GetFileName()).toPath(), bytes);
    }

    static void awaitCopy() throws InterruptedException {
        Thread copy = VideoRecordActivity.copyThread;
        if (copy != null) {
            copy.join();
        }
    }

    /** What reached the game, as "object.method: message". */
    static List<String> unityMessages() {
        return ShadowLog.getLogsForTag("Unity").stream().map(log -> log.msg).collect(Collectors.toList());
    }
}
