/*
 * Uploads the pending images of a comment list in parallel on three worker threads: each file is
 * downscaled to about screen size, re-encoded as JPEG, Base64-encoded and posted with up to three
 * attempts. The singleton holds shared counters: totalSize is the summed on-disk size of the
 * queued files, each success adds its file size to uploadedBytes, and each failure takes its size
 * off totalSize. The task that brings the two level sends the final Handler message, success (what
 * 1) or failure (what 0); earlier successes send progress (what 2).
 */
package com.mivara.wanfantian.untils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.mivara.wanfantian.R;
import com.mivara.wanfantian.bean.CommentItem;
import com.mivara.wanfantian.bean.UploadResult;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class ImageUploader {

    private static ImageUploader instance = null;

    private ExecutorService executor = null;

    /**
     * Counted in bytes of the original files on disk, not of the compressed Base64 payload
     * actually sent.
     */
    private long uploadedBytes = 0;

    private long totalSize = 0;

    /**
     * The caller's own list; tasks change status and url on its items in place and hand it back in
     * the success and failure messages.
     */
    private List images = null;

    private ImageUploader() {
    }

    public static ImageUploader getInstance() {
        if (instance == null) {
            instance = new ImageUploader();
        }
        return instance;
    }

    private void resetState() {
        uploadedBytes = 0;
        totalSize = 0;
        // shutdown() lets tasks already queued on the old pool finish; the new batch always runs
        // on a fresh pool of three threads.
        if (null != executor) {
            if (!executor.isShutdown()) {
                executor.shutdown();
                executor = null;
            }
        }
        executor = Executors.newFixedThreadPool(3);
    }

    public void upload(Context context, List images, Handler handler, DisplayImageOptions callback) {

        // A null list returns with no Handler message at all.
        if (null == images || images.size() < 0)
            return;

        resetState();

        this.images = images;

        // The total counts only the type-2 images not yet uploaded, the same ones queued below.
        totalSize = computeTotalSize(images);

        // If no item has type 2 with a status other than 1, nothing is queued and no message is
        // ever sent, so the caller gets no callback for such a batch.
        try {
            for (int i = 0; i < images.size(); i++) {
                // An element that is not a CommentItem throws ClassCastException, which the catch
                // below logs; items before it are already queued and still upload.
                CommentItem ci = (CommentItem) images.get(i);

                // 仅上传尚未成功的图片项
                if (ci.type == 2 && ci.status != 1) {
                    UploadTask task = new UploadTask(context, handler, callback, ci);
                    executor.execute(task);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private long computeTotalSize(List images) {

        long totalSize = 0;
        for (int i = 0; i < images.size(); i++) {
            CommentItem ci = (CommentItem) images.get(i);

            if (ci.type == 2 && ci.status != 1) {
                // File.length() is 0 for a missing file, so such an item adds nothing here.
                // Example: pending files of 300 KB and 200 KB give a total of 500 KB.
                totalSize += (new File(ci.content)).length();
            }
        }

        return totalSize;
    }

    public synchronized void addUploadedBytes(long bytes) {
        uploadedBytes += bytes;
    }

    class UploadTask implements Runnable {

        private Handler handler = null;

        private Context context = null;

        private DisplayImageOptions callback = null;

        private CommentItem image = null;

        String filePath;

        /**
         * Marks the item as not uploaded and removes its size from the total, reporting failure once
         * the other uploads are done.
         */
        private void markFailed(long fileLength) {
            synchronized (ImageUploader.this) {
                // Example: total 500 KB, the 300 KB file succeeds (uploaded 300), then the 200 KB
                // file fails: the total drops to 300, 300 >= 300, so the failure message is sent.
                totalSize -= fileLength;
                image.status = 0;
                image.url = "";
                if (uploadedBytes >= totalSize)
                    // 失败需要给上传的总字节中扣除失败的文件字节大小，否则成功永远都不会被通知到
                    notifyFailure();
            }
        }

        public UploadTask(Context context, Handler handler, DisplayImageOptions callback, CommentItem image) {

            this.image = image;
            this.handler = handler;
            this.context = context;
            this.callback = callback;
            filePath = this.context.getString(R.string.template_file_path);
        }

        public void notifyProgress(long bytes) {
            if (null == handler)
                return;
            Message m = handler.obtainMessage(2);
            UploadResult ur = new UploadResult();
            ur.status = 0;
            ur.items = null;
            ur.message = String.format("已经上传%s剩余%s,请稍候...", CommonUtils.formatFileSize(bytes),
                    CommonUtils.formatFileSize(totalSize - uploadedBytes));
            m.obj = ur;
            handler.sendMessage(m);
        }

        public void notifySuccess() {
            if (null == handler)
                return;
            Message m = handler.obtainMessage(1);
            UploadResult ur = new UploadResult();
            ur.status = 0;
            ur.items = images;
            ur.message = "上传成功！";
            m.obj = ur;
            handler.sendMessage(m);
        }

        public void notifyFailure() {
            if (null == handler)
                return;
            Message m = handler.obtainMessage(0);
            UploadResult ur = new UploadResult();
            ur.status = 1;
            ur.items = images;
            int count = 0;
            for (int i = 0; i < images.size(); i++) {
                CommentItem ci = (CommentItem) images.get(i);
                // Counts items whose status is 0, the value a failed upload leaves behind.
                if (ci.status == 0)
                    count++;
            }
            ur.message = String.format("有%d张图片未上传成功，请检查您的网络设置，是否重新上传？", count);
            m.obj = ur;
            handler.sendMessage(m);
        }

        public void run() {

            // Measured before decoding so that a failure anywhere below subtracts the same size
            // computeTotalSize added for this file.
            long fileLength = (new File(image.content)).length();
            try {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();

                // 获得图片的宽高
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true; // 只解码边框
                BitmapFactory.decodeFile(image.content, options);

                // Integer division sets the sample size, and the height is checked only when the
                // width fits. Example: a 3000-pixel-wide image on a 1080-pixel screen gives 3000 /
                // 1080 = 2, halving both dimensions.
                if (options.outWidth > ScreenUtils.getScreenWidth(context)) {
                    // 超过屏幕的宽，按宽压缩
                    options.inSampleSize = options.outWidth / ScreenUtils.getScreenWidth(context);
                } else if (options.outHeight > ScreenUtils.getScreenHeight(context)) {
                    // 超过屏幕的高，按高压缩
                    options.inSampleSize = options.outHeight / ScreenUtils.getScreenHeight(context);
                }
                // When neither branch ran, the sample size keeps its default of 0; any value below
                // 1 is set to 1, which decodes at full size.
                if (options.inSampleSize <= 0) {
                    options.inSampleSize = 1;
                }

                options.inJustDecodeBounds = false;
                // 获取解码后的位图，按照options压缩的
                Bitmap bitmap = BitmapFactory.decodeFile(image.content, options);
                if (bitmap == null)
                    throw new IllegalStateException("decode failed");
               
                if (bitmap != null) {

                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, baos);

                    byte[] bytes = baos.toByteArray();

                    baos.flush();

                    String encoded = Base64.encodeToString(bytes, Base64.DEFAULT);

                    if (!bitmap.isRecycled())
                        // 此段代码是用于清理释放解码的位图
                        bitmap.recycle();


                    System.gc();

                    String result = null;
                    ApiClient api = ApiClient.getInstance();

                    JSONObject jo = new JSONObject();

                    // 最多尝试上传三次
                    for (int i = 0; i < 3; i++) {

                        // A result that is not JSON or lacks "response_params" goes on to the next
                        // attempt, as does a status other than 1; if uploadFile itself throws, the
                        // outer catch records a failure with no further attempts.
                        result = api.uploadFile(this.context, "http://upload.example/social/sendpost/upimg", jo,
                                encoded);
                        
                        JSONObject response;
                        try {
                            response = new JSONObject(result).getJSONObject("response_params");
                        } catch (Exception e) {
                            continue;
                        }
                        if (response != null && JsonUtils.optInt(response, "status", -1) == 1) {
                            synchronized (ImageUploader.this) {
                                addUploadedBytes(fileLength);

                                image.status = 1;
                                image.url = JsonUtils.optString(response, "url", "");

                                // Example: total 500 KB; the 300 KB file finishes first, 300 <
                                // 500, so progress is sent; the 200 KB file then brings 500 >= 500
                                // and success is sent.
                                if (uploadedBytes >= totalSize)
                                    notifySuccess();
                                else
                                    // 通知进度
                                    notifyProgress(uploadedBytes);
                            }
                            return;
                        }
                    }

                    markFailed(fileLength);
                    return;
                }
            } catch (Exception e) {
                markFailed(fileLength);
            }
        }
    }
}
