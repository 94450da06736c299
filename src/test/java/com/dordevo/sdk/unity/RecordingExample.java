/*
 * Runs a scripted session and prints each step, with ShadowLog.stream sending every log line, the
 * Unity messages included, to standard output. The first round starts with no activity and with
 * storage not yet granted, so the permissions are answered before consent. The second round turns
 * the microphone off, asks for the camera roll, writes a fake capture and prints the DCIM listing.
 * Nothing is asserted, and the printout is the result.
 */
package com.dordevo.sdk.unity;

import static com.dordevo.sdk.unity.GameAndDevice.*;

import android.app.Activity;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

/**
 * The example: a Unity game's calls into the plug-in, with the device's answers, printing the log.
 * A JUnit class only because Robolectric runs under JUnit; the README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordingExample {

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        Activity game = startGame();

        System.out.println("== StartRecord(null, false), storage not granted yet");
        VideoRecordActivity.StartRecord(null, false);
        VideoRecordActivity recorder = launched();
        System.out.println("== The user grants storage and the microphone, then accepts the screen capture");
        answerStorage(recorder, true);
        answerConsent(recorder, true);
        System.out.println("== GetFileName(): " + VideoRecordActivity.GetFileName());
        System.out.println("== StopRecord()");
        VideoRecordActivity.StopRecord();

        System.out.println("== setAudioRecording(false), StartRecord(game, true), screen capture accepted");
        VideoRecordActivity.setAudioRecording(false);
        VideoRecordActivity.StartRecord(game, true);
        answerConsent(launched(), true);
        writeCapture("the screen, recorded".getBytes());
        System.out.println("== StopRecord(game)");
        VideoRecordActivity.StopRecord(game);
        // The activity that StopRecord(game) started is built and copyThread is joined before DCIM
        // is listed, so the copy is there.
        launched();
        awaitCopy();
        System.out.println("== Camera roll: " + Arrays.toString(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).list()));
    }
}
