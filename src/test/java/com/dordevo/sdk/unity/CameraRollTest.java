/*
 * Checks that stopping a recording puts the capture into the public DCIM folder: the copy holds
 * the written bytes, the media scanner gets its path, the capture file is gone and the game
 * receives an empty OnCompleted message. Each stop is followed by building the activity it started
 * and joining copyThread before the folder is read. A stop without a capture file must add nothing
 * and report an error, and two recordings started with the camera-roll flag must leave two copies.
 */
package com.dordevo.sdk.unity;

import static com.dordevo.sdk.unity.GameAndDevice.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.os.Environment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class CameraRollTest {
    private Activity game;
    private File dcim;

    @Before
    public void startGame() {
        game = GameAndDevice.startGame();
        dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
    }

    @After
    public void endGame() {
        GameAndDevice.endGame();
    }

    /**
     * The order matters for the reads that follow: the activity the stop asked for is built first,
     * then copyThread, when set, is joined so that DCIM holds the finished copy.
     */
    private void stopInto(Runnable stop) throws InterruptedException {
        stop.run();
        launched();
        awaitCopy();
    }

    @Test
    public void stopRecordAndAddToCameraRoll() throws Exception {
        record(game, false);
        writeCapture(new byte[] {1, 2, 3});
        File capture = new File(VideoRecordActivity.GetFileName());
        stopInto(() -> VideoRecordActivity.StopRecordAndAddToCameraRoll(game));

        File[] roll = dcim.listFiles();
        assertEquals(1, roll.length);
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(roll[0].toPath()));
        assertEquals(Set.of(roll[0].getPath()), ShadowMediaScannerConnection.getSavedPaths());
        assertFalse(capture.exists());
        assertEquals(List.of("FASVideoMaker.OnCompleted: "), unityMessages());
    }

    @Test
    public void withoutCaptureNothingIsAdded() throws Exception {
        record(game, false);
        stopInto(() -> VideoRecordActivity.StopRecordAndAddToCameraRoll(game));

        assertEquals(List.of("FASVideoMaker.OnCompleted: Cannot add video to camera roll."), unityMessages());
        // When nothing was copied DCIM may not exist at all, so a missing folder counts as zero
        // files.
        assertEquals(0, dcim.exists() ? dcim.list().length : 0);
    }

    @Test
    public void stopRecordAfterStartWithCameraRollAddsEachVideo() throws Exception {
        // Each round writes different bytes, so comparing the set of file contents shows that the
        // second copy did not replace the first, whatever the file names or listing order.
        for (String video : List.of("first", "second")) {
            record(game, true);
            writeCapture(video.getBytes());
            stopInto(() -> VideoRecordActivity.StopRecord(game));
        }

        Set<String> roll = new HashSet<>();
        for (File file : dcim.listFiles()) {
            roll.add(new String(Files.readAllBytes(file.toPath())));
        }
        assertEquals(Set.of("first", "second"), roll);
        assertEquals(List.of("FASVideoMaker.OnCompleted: ", "FASVideoMaker.OnCompleted: "), unityMessages());
    }
}
