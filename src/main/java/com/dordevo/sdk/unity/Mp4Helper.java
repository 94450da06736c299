package com.dordevo.sdk.unity;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Puts a finished capture into the camera roll: a copy under a new name in the public DCIM folder,
 * indexed by the media scanner so that the gallery shows it.
 */
class Mp4Helper {

    static boolean addVideoToCameraRoll(Context context, File file) throws IOException {
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        if (!file.isFile() || !(dcim.isDirectory() || dcim.mkdirs())) {
            return false;
        }
        // A new name at each call, so that an earlier video is never overwritten.
        File copy = File.createTempFile("VID_", ".mp4", dcim);
        try (InputStream in = new FileInputStream(file); OutputStream out = new FileOutputStream(copy)) {
            byte[] buffer = new byte[64 * 1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        }
        if (copy.length() != file.length()) {
            return false;
        }
        MediaScannerConnection.scanFile(context, new String[] {copy.getPath()}, new String[] {"video/mp4"}, null);
        return true;
    }
}
