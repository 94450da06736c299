/*
 * Records the device screen, with optional microphone audio, to an MP4 for a Unity game, and
 * reports the outcome back to the game. The public static methods store a mode in shared static
 * fields and launch this activity, and onCreate dispatches on that mode. Starting runs a chain of
 * steps: a storage permission check, recorder setup, a screen-capture consent dialog, and then
 * onActivityResult, which wires a virtual display into the recorder and closes the activity while
 * recording continues. Stopping releases the recorder, display and projection, and can then copy
 * the file to the camera roll on a background thread. Results reach the game through
 * UnitySendMessage to "OnCompleted", and errors go to "OnVideoRecording".
 */
package com.dordevo.sdk.unity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.IOException;

@SuppressLint("InlinedApi")
public class VideoRecordActivity extends Activity {
    public static final String LOG_MODULE = "VideoRecordActivity";
    /**
     * Request code for the screen-capture consent intent. It is matched only in onActivityResult,
     * so sharing the value 1 with PERMISSION_CODE, which is matched in onRequestPermissionsResult,
     * does not collide.
     */
    private static final int REQUEST_SCREEN_CAPTURE = 1;
    /**
     * Index 0 is the read-storage permission, the only result onRequestPermissionsResult inspects.
     */
    private static String[] PERMISSIONS_STORAGE = { Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO };
    public static final int PERMISSION_CODE = 1;
    private static final int RECORD_START = 0;
    private static final int RECORD_STOP = 1;
    private static final int RECORD_STOP_ADD_TO_GALLERY = 2;

    /**
     * MAX_DISPLAY_WIDTH is the cap that initialSetupForVideoRecord applies to each side when it
     * scales the frame size.
     */
    private static final int MAX_DISPLAY_WIDTH = 1080;
    private static final int MAX_DISPLAY_HEIGHT = 1920;

    private static MediaRecorder mMediaRecorder;
    public static Thread copyThread;
    private static MediaProjectionManager mProjectionManager;
    private static MediaProjection mMediaProjection;
    private static VirtualDisplay mVirtualDisplay;
    private static int mScreenDensity;
    private static boolean isRecording;
    /**
     * Defaults stay in use only until setWidthAndHeightValues reads a real display size.
     */
    private static int DISPLAY_WIDTH = 480;
    private static int DISPLAY_HEIGHT = 640;
    private static CamcorderProfile profile;
    private static Display display;
    public static String gameObjectName = "FASVideoMaker";
    /**
     * Set in each onCreate. startMediaProjection finishes it and the copy thread uses it as its
     * Context, so it must be set before either runs.
     */
    public static VideoRecordActivity instance;
    static String fileName;
    public static boolean addToRoll;
    /**
     * Written by StartRecord and the stop methods before they launch the activity, then read by
     * onCreate to choose what the new instance does.
     */
    private static int RECORD_MODE = RECORD_START;
    public static boolean audioRecording = true;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Hides the status and navigation bars while this short-lived activity is on screen.
        this.getWindow().getDecorView().setSystemUiVisibility( View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE);
        LinearLayout layout = new LinearLayout(this);

        instance = this;
        if(RECORD_MODE == RECORD_START){
            startVideoRecording(instance);
        } else if(RECORD_MODE == RECORD_STOP){
            stopVideoRecording();
        } else if (RECORD_MODE == RECORD_STOP_ADD_TO_GALLERY){
            // Only the gallery path shows a spinner, because its copy runs on a background thread
            // after onCreate returns.
            ProgressBar progress = new ProgressBar(this);
            layout.addView(progress);
            stopVideoRecordingAddToGallery();
        }
        setContentView(layout);
    }

    /**
     * addToCameraRoll is kept for StopRecord(Activity). With a null activity, the launch is posted
     * to Unity's current activity on its UI thread.
     */
    public static void StartRecord(Activity activity, boolean addToCameraRoll){
        addToRoll = addToCameraRoll;
        RECORD_MODE = RECORD_START;
        if(activity == null){
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                public void run() {
                    Intent videoRecordActivity = new Intent(UnityPlayer.currentActivity.getApplicationContext(), VideoRecordActivity.class);
                    UnityPlayer.currentActivity.startActivity(videoRecordActivity);
                }
            });
        } else {
            Intent videoRecordActivity = new Intent(activity, VideoRecordActivity.class);
            activity.startActivity(videoRecordActivity);
        }
    }

    /**
     * Chooses the gallery path when StartRecord asked for it. Otherwise it tears down directly,
     * without checking isRecording or changing RECORD_MODE; a recorder that was never started ends
     * in the catch blocks of stopVideoRecording.
     */
    public static void StopRecord(Activity activity){
        if(addToRoll)
            StopRecordAndAddToCameraRoll(activity);
        else
            stopVideoRecording();
    }

    /**
     * Does nothing unless startMediaProjection has set isRecording. The teardown runs on the
     * calling thread, with no activity launched.
     */
    public static  void StopRecord(){
        if(isRecording()){
            RECORD_MODE = RECORD_STOP;
            stopVideoRecording();
        }
    }

    /**
     * Teardown happens in a freshly launched activity so the spinner can show. Does nothing if not
     * recording.
     */
    public static void StopRecordAndAddToCameraRoll(Activity activity){
        if(isRecording()){
            RECORD_MODE = RECORD_STOP_ADD_TO_GALLERY;
            if(activity == null) {
                UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        Intent videoRecordActivity = new Intent(UnityPlayer.currentActivity.getApplicationContext(), VideoRecordActivity.class);
                        UnityPlayer.currentActivity.startActivity(videoRecordActivity);
                    }
                });
            } else {
                Intent videoRecordActivity = new Intent(activity, VideoRecordActivity.class);
                activity.startActivity(videoRecordActivity);
            }
        }
    }

    public static String GetFileName(Activity activity){
        // A null activity falls back to the most recently created instance. Every call yields the
        // same path, because the file name is fixed.
        return activity != null ? getFilePath(activity) : getFilePath(instance);
    }

    public static String GetFileName(){
        return GetFileName(instance);
    }

    @SuppressLint("NewApi")
    private static void startVideoRecording(Activity activity) {
        try {
            // Below Lollipop there is no MediaProjection API, so the game is only told the OS is
            // incompatible.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Log.d(LOG_MODULE, "Screen capture started");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (CheckWriteExternalStorage()) {
                        initialSetupForVideoRecord(activity);
                    } else {
                        Log.d(LOG_MODULE, "No proper permission available");
                        // Setup resumes in onRequestPermissionsResult once the user answers the
                        // dialog.
                        activity.requestPermissions(PERMISSIONS_STORAGE, PERMISSION_CODE );
                    }
                }
                else {
                    initialSetupForVideoRecord(activity);
                }
            } else {
                Log.d(LOG_MODULE, "Incompatible OS version");
                UnityPlayer.UnitySendMessage(gameObjectName, "OnVideoRecording", "Incompatible OS version");
            }
        } catch (Exception e) {
            Log.e(LOG_MODULE, "Error in start video recording: " + e.getMessage());
            UnityPlayer.UnitySendMessage(gameObjectName, "OnVideoRecording", "Error in start video recording");
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static void stopVideoRecording() {
        try {
            // Cleared first so isRecording() reports false even if the recorder calls below throw.
            isRecording = false;
            // MediaRecorder.stop throws IllegalStateException when the recorder was never started.
            // A recorder that was never created throws NullPointerException. Both land in the
            // catches below.
            mMediaRecorder.stop();
            mMediaRecorder.reset();
            mMediaRecorder.release();
            Log.d(LOG_MODULE, "Recording Stopped");

            mVirtualDisplay.release();
            mVirtualDisplay = null;
            mProjectionManager = null;
            if (mMediaProjection != null) {
                mMediaProjection.stop();
                mMediaProjection = null;
            }

            // On success "OnCompleted" carries the recorded file path, or an empty string if no
            // path was ever set.
            UnityPlayer.UnitySendMessage(gameObjectName, "OnCompleted", fileName == null ? "" : fileName);

        } catch (IllegalStateException e) {
            Log.e(LOG_MODULE, "Error in stop video recording: " + e.getMessage());
            UnityPlayer.UnitySendMessage(gameObjectName, "OnVideoRecording", "Error in stop video recording");

        } catch (NullPointerException e) {
            Log.e(LOG_MODULE, "Caught null pointer exception in stopVideoRecording: " + e.getMessage());
            UnityPlayer.UnitySendMessage(gameObjectName, "OnVideoRecording", "Caught null pointer exception in stopVideoRecording");
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static void stopVideoRecordingAddToGallery() {
        try {
            isRecording = false;
            mMediaRecorder.stop();
            mMediaRecorder.reset();
            mMediaRecorder.release();
            Log.d(LOG_MODULE, "Recording Stopped");

            mVirtualDisplay.release();
            mVirtualDisplay = null;
            mProjectionManager = null;
            if (mMediaProjection != null) {
                mMediaProjection.stop();
                mMediaProjection = null;
            }
        } catch (IllegalStateException e) {
            Log.e(LOG_MODULE, "Error in stop video recording: " + e.getMessage());
            UnityPlayer.UnitySendMessage(gameObjectName, "OnVideoRecording", "Error in stop video recording");

        } catch (NullPointerException e) {
            Log.e(LOG_MODULE, "Caught null pointer exception in stopVideoRecording: " + e.getMessage());
            UnityPlayer.UnitySendMessage(gameObjectName, "OnVideoRecording", "Caught null pointer exception in stopVideoRecording");
        }

        // Interrupts any earlier copy thread still referenced before a new one replaces the shared
        // field.
        if(copyThread != null)
            copyThread.interrupt();
        copyThread = new Thread(){
            @Override
            public void run() {
                try {
                    File file = new File(fileName);
                    // The file holds the recording written by initialSetupForVideoRecord. The temp
                    // copy is deleted only after the camera-roll copy reports success.
                    boolean result = Mp4Helper.addVideoToCameraRoll(instance, file);
                    if(result) {
                        interrupt();
                        if(file.delete())
                            UnityPlayer.UnitySendMessage(gameObjectName, "OnCompleted", "");
                        else
                            UnityPlayer.UnitySendMessage(gameObjectName, "OnCompleted", "Cannot delete temp file.");
                    }else{
                        UnityPlayer.UnitySendMessage(gameObjectName, "OnCompleted", "Cannot add video to camera roll.");
                    }

                } catch (Exception e) {
                    Log.e(LOG_MODULE, "Error in move video file to dcim: " + e.getMessage());
                    UnityPlayer.UnitySendMessage(gameObjectName, "OnVideoRecording", "Error in move video file to dcim");
                }
                // Clears the shared reference once this copy attempt has ended, whether or not it
                // succeeded.
                if(copyThread != null)
                    copyThread.interrupt();
                copyThread = null;
            }
        };
        copyThread.start();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static void initialSetupForVideoRecord(Activity activity) {
        try {
            // The display size must be read first, because the frame-size scaling below starts
            // from it.
            setWidthAndHeightValues(activity);
            mMediaRecorder = new MediaRecorder();
            mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
            profile = getCamcorderProfile();
            if(null == profile) {
                profile = CamcorderProfile.get(0, CamcorderProfile.QUALITY_LOW);
            }
            int width = DISPLAY_WIDTH;
            int height = DISPLAY_HEIGHT;
            // Shorter side becomes 1080, longer side scaled and rounded up to a multiple of 8
            if(width > MAX_DISPLAY_WIDTH || height > MAX_DISPLAY_WIDTH){
                if(width > height){
                    width = (int)(width / (float) height * MAX_DISPLAY_WIDTH);
                    width = ((width + 7) / 8) * 8;
                    height = MAX_DISPLAY_WIDTH;
                }
                else{
                    height = (int)(height / (float) width * MAX_DISPLAY_WIDTH);
                    height = ((height + 7) / 8) * 8;
                    width = MAX_DISPLAY_WIDTH;
                }
            }
            // MediaRecorder needs its sources set before setOutputFormat, and the format set
            // before the size, encoders and output file, so this order cannot be rearranged.
            if(audioRecording)
                mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            // The frame size is overwritten with the scaled screen size. From the device profile,
            // only the bit rates, codecs and audio parameters are actually used.
            profile = getCamcorderProfile();
            profile.videoFrameWidth = width;
            profile.videoFrameHeight = height;
            profile.videoFrameRate = 30;
            mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mMediaRecorder.setVideoFrameRate(profile.videoFrameRate);
            mMediaRecorder.setVideoSize(profile.videoFrameWidth, profile.videoFrameHeight);
            mMediaRecorder.setVideoEncodingBitRate(profile.videoBitRate);
            mMediaRecorder.setVideoEncoder(profile.videoCodec);
            if(audioRecording){
                mMediaRecorder.setAudioEncodingBitRate(profile.audioBitRate);
                mMediaRecorder.setAudioChannels(profile.audioChannels);
                mMediaRecorder.setAudioSamplingRate(profile.audioSampleRate);
                mMediaRecorder.setAudioEncoder(profile.audioCodec);
            }
            // The same path also goes into fileName, for the completion message and the
            // camera-roll copy.
            mMediaRecorder.setOutputFile(getFilePath(activity));
            fileName = getFilePath(activity);

            // A failed prepare ends the setup through the catches below, before screen capture is
            // requested.
            try {
                mMediaRecorder.prepare();
            } catch (IllegalStateException e) {
                Log.e(LOG_MODULE, "Caught illegal state exception: " + e.getMessage());
                throw e;
            } catch (IOException e) {
                Log.e(LOG_MODULE, "Caught i/o exception: " + e.getMessage());
                throw e;
            }

            mProjectionManager = (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);

            // A projection left over from a failed stop is stopped, and consent is asked again.
            if (mMediaProjection != null) {
                mMediaProjection.stop();
                mMediaProjection = null;
            }
            // Shows the system consent dialog. Its answer arrives in this activity's
            // onActivityResult, so the activity must stay open until then.
            activity.startActivityForResult(mProjectionManager.createScreenCaptureIntent(), REQUEST_SCREEN_CAPTURE);

        } catch (Exception e) {
            Log.e(LOG_MODULE, "Error in initial Setup For VideoRecord: " + e.getMessage());
            UnityPlayer.UnitySendMessage(gameObjectName, "OnVideoRecording", "Error in initial Setup For VideoRecord");
            // Any setup failure closes the activity, so the game is not left behind an empty
            // screen.
            activity.finish();
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static void startMediaProjection(Activity activity, int resultCode, Intent data) {
        DisplayMetrics metrics = new DisplayMetrics();
        // The virtual display is given the real screen density so that content renders at the same
        // scale.
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        mScreenDensity = metrics.densityDpi;
        mMediaProjection = mProjectionManager.getMediaProjection(resultCode, data);
        // The display size equals the size passed to setVideoSize, and it renders into the
        // recorder's input surface. AUTO_MIRROR makes it show the default display's content.
        mVirtualDisplay = mMediaProjection.createVirtualDisplay("RecordActviity", profile.videoFrameWidth, profile.videoFrameHeight, mScreenDensity, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, mMediaRecorder.getSurface(), null, null);
        // Starts only after the surface has a producer. Recording then outlives this activity
        // because all the state is static.
        mMediaRecorder.start();
        isRecording = true;
        instance.finish();
    }

    private static boolean isRecording() {
        return isRecording;
    }

    /**
     * Creates the app-specific external files directory if it is absent. Every recording is named
     * capture.mp4 there, so a new recording replaces the last one.
     */
    private static String getFilePath(Activity activity) {
        File dirPath =activity.getExternalFilesDir(null);
        if (!dirPath.isDirectory()) {
            dirPath.mkdirs();
        }

        File file = new File(activity.getExternalFilesDir(null), "capture.mp4");
        Log.d(LOG_MODULE, "File path:" + file.toString());
        return file.toString();
    }

    private static void setWidthAndHeightValues(Activity activity) {
        // A null activity leaves the previous or default size in place.
        if(null != activity) {
            display = activity.getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            DISPLAY_WIDTH = size.x;
            DISPLAY_HEIGHT = size.y;
        }
    }

    /**
     * Read only by initialSetupForVideoRecord, so it affects the next recording, not one already
     * running.
     */
    public static void setAudioRecording(boolean record) {
        audioRecording = record;
    }

    /**
     * Picks the best of 1080p, 720p and 480p that the default camera reports, and replaces its
     * video bit rate: 4.5f*1000*1000 gives 4,500,000 bits per second for 1080p. QUALITY_LOW keeps
     * its own rate.
     */
    private static CamcorderProfile getCamcorderProfile() {
        CamcorderProfile profile;
        if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_1080P)) {
            profile = CamcorderProfile.get(CamcorderProfile.QUALITY_1080P);
            profile.videoBitRate = (int) (4.5f * 1000 * 1000);
        }
        else if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_720P)) {
            profile = CamcorderProfile.get(CamcorderProfile.QUALITY_720P);
            profile.videoBitRate = 2500000;
        }
        else if(CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_480P)) {
            profile = CamcorderProfile.get(CamcorderProfile.QUALITY_480P);
            profile.videoBitRate = 1000000;
        }
        else {
            profile = CamcorderProfile.get(CamcorderProfile.QUALITY_LOW);
        }
        Configuration configuration = UnityPlayer.currentActivity.getResources().getConfiguration();
        // Swaps the frame sides to match the UI orientation. For example, a 1920x1080 profile in
        // portrait becomes 1080x1920.
        if(configuration.orientation == Configuration.ORIENTATION_LANDSCAPE && profile.videoFrameWidth < profile.videoFrameHeight ||
                configuration.orientation == Configuration.ORIENTATION_PORTRAIT && profile.videoFrameHeight < profile.videoFrameWidth ){
            int width = profile.videoFrameWidth;
            profile.videoFrameWidth = profile.videoFrameHeight;
            profile.videoFrameHeight = width;
        }
        return profile;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_SCREEN_CAPTURE) {
            Log.i(LOG_MODULE, "Unknown request code: " + requestCode);
            return;
        }
        // On refusal, the recorder prepared in initialSetupForVideoRecord is released and the
        // activity closes without recording.
        if (resultCode != RESULT_OK) {
            Toast.makeText(this,
                    "Screen Cast Permission Denied", Toast.LENGTH_SHORT).show();
            UnityPlayer.UnitySendMessage(gameObjectName, "OnVideoRecording", "PermissionDenied");
            mMediaRecorder.release();
            finish();
        } else {
            // Consent was granted, so the result code and data intent are turned into the
            // projection.
            startMediaProjection(this, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int permsRequestCode, String[] permissions, int[] grantResults) {
        if(permsRequestCode == PERMISSION_CODE) {
            // Only the first grant result, storage, is checked; a refused microphone makes the
            // setup fail. On a grant the activity stays open for the screen-capture result.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                initialSetupForVideoRecord(this);
            } else {
                UnityPlayer.UnitySendMessage(gameObjectName, "OnVideoRecording", "PermissionDenied");
                // Closes this activity after telling the game the permission was refused.
                instance.finishActivity(permsRequestCode);
                super.finish();
            }
        }
    }

    public static boolean CheckWriteExternalStorage() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            // Only write-storage is checked. Before Marshmallow, permissions are granted at
            // install time, so true is returned.
            int res = UnityPlayer.currentActivity.getApplicationContext().checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            return (res == PackageManager.PERMISSION_GRANTED);
        }
        return true;
    }

    /**
     * Left empty so Back cannot dismiss the activity during setup or the consent step.
     */
    @Override
    public void onBackPressed() {

    }
}
