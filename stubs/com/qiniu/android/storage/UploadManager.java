// Stand-in for the Qiniu SDK's UploadManager. The SDK is served, but `new UploadManager()` is wired to
// Qiniu's HTTPS cloud and no line of the app can point it elsewhere. put() copies the file under its key
// into a local folder, named by the system property "qiniu.dir" (default <java.io.tmpdir>/qiniu), and
// reports OK on the main looper; it reports failure when the file is missing or the token is empty.
package com.qiniu.android.storage;

import android.os.Handler;
import android.os.Looper;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class UploadManager {

    /** The folder uploads are copied into. */
    public static File getUploadDir() {
        return new File(System.getProperty("qiniu.dir",
                new File(System.getProperty("java.io.tmpdir"), "qiniu").getPath()));
    }

    /**
     * @param options the SDK's UploadOptions; the app passes null
     */
    public void put(String filePath, final String key, String token, final UpCompletionHandler handler,
                    Object options) {
        ResponseInfo info;
        JSONObject response = null;
        File source = filePath == null ? null : new File(filePath);
        if (token == null || token.isEmpty()) {
            info = new ResponseInfo(401, "token is empty");
        } else if (source == null || !source.isFile()) {
            info = new ResponseInfo(-4, "file not found: " + filePath);
        } else if (key == null || key.isEmpty()) {
            info = new ResponseInfo(400, "key is empty");
        } else {
            try {
                File target = new File(getUploadDir(), key);
                target.getParentFile().mkdirs();
                Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
                response = new JSONObject().put("key", key).put("fsize", target.length());
                info = new ResponseInfo(200, null);
            } catch (IOException | JSONException e) {
                info = new ResponseInfo(-1, e.toString());
            }
        }
        final ResponseInfo result = info;
        final JSONObject body = response;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                handler.complete(key, result, body);
            }
        });
    }
}
