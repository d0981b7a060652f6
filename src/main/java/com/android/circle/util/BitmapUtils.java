/*
 * Static helpers that read an image's size and type without decoding its pixels, decode files or
 * byte arrays scaled to fit a maximum width and height, turn EXIF orientation into a rotation, and
 * write bitmaps as JPEG. The decoding entry points first do a bounds-only decode to learn the
 * size. They then compute a target size with calculateTargetSize and a power-of-two sample with
 * calculateInSampleSize, decode again, and scale down any remainder. File decoding also rotates by
 * the EXIF angle, and both save-to-file methods build on that decode, so their output is already
 * upright and sized.
 */
package com.android.circle.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.text.TextUtils;

import com.android.common.net.CommonUtils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {
    /**
     * 判断图片是否是有效图片
     *
     * @param path
     * @return
     */
    public static boolean isValidImage(String path) {
        // A bounds-only decode sets outMimeType only when the decoder recognises the file, so an
        // empty type means unreadable or absent; in that case the user also gets a toast.
        boolean isValidImage = true;
        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        bitmapOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bitmapOptions);
        // 判断图片文件是否损坏
        String mimeType = bitmapOptions.outMimeType;
        if (TextUtils.isEmpty(mimeType)) {
            isValidImage = false;
            CommonUtils.showToast("该图片已损坏");
        }
        return isValidImage;
    }
    /**
     * 读取图片格式
     *
     * @param path
     * @return
     */
    public static String getImageFormat(String path) {
        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        bitmapOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bitmapOptions);
        String mimeType = bitmapOptions.outMimeType;
        if (TextUtils.isEmpty(mimeType)) {
            mimeType = "";
        } else {
            // Drops the first six characters, the "image/" prefix of the MIME type; for example
            // "image/png" gives "png".
            mimeType = mimeType.substring(6, mimeType.length());
        }
        return mimeType;
    }
    /**
     * 从SD卡中获取图片，根据图片实际宽高做缩放处理，返回缩放后的bitmap
     *
     * @param path 路径
     * @param maxW 最大宽度
     * @param maxH 最大高度
     * @return bitmap
     */
    public static Bitmap decodeSampledBitmap(String path, int maxW, int maxH) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int w = options.outWidth;
        int h = options.outHeight;
        // The height is computed by the same function with width and height arguments swapped. For
        // a 4000x3000 image with max 800x800: the width stays 800 because 800*0.75=600 fits. For
        // the height, the scale is 4000/3000≈1.333, 800*1.333≈1066 exceeds 800, so it becomes
        // 800/1.333=600, giving 800x600.
        int newW = calculateTargetSize(maxW, maxH, w, h);
        int newH = calculateTargetSize(maxH, maxW, h, w);

        options.inJustDecodeBounds = false;
        // Continuing the example, 4000x3000 to 800x600 has a ratio of 5, so the sample is 4 and
        // the decoder returns about 1000x750 instead of the full image.
        options.inSampleSize = calculateInSampleSize(w, h, newW, newH);
        Bitmap bm = BitmapFactory.decodeFile(path, options);

        // The decoder only samples by powers of two, so the remainder is removed by an exact
        // scale, here 1000x750 down to 800x600; the larger bitmap is recycled once the scaled copy
        // exists.
        if (bm != null && (bm.getWidth() > newW || bm.getHeight() > newH)) {
            Bitmap scaled = Bitmap.createScaledBitmap(bm, newW, newH, true);
            bm.recycle();
            bm = scaled;
        }
        if(bm != null){
            // Rotation runs after scaling, so for 90 or 270 degrees the returned sides swap, for
            // example 800x600 becomes 600x800.
            int degree = getExifRotation(path);
            AppLogger.debug("devTag"," degree   :  "+degree);
            if(degree != 0 ){
                bm = rotateBitmap(degree, bm);
                AppLogger.debug("devTag"," bitmap data   :  "+bm.getWidth()+"----"+bm.getHeight());
            }
        }
        return bm;
    }

    /**
     * 从字节数组中获取图片，根据图片实际宽高做缩放处理，返回缩放后的bitmap
     *
     * @param data
     * @param maxW 最大宽度
     * @param maxH 最大高度
     * @return bitmap
     */
    public static Bitmap decodeSampledBitmapFromBytes(byte[] data, int maxW,
                                                      int maxH) {
        // Same steps as decodeSampledBitmap but without EXIF rotation, since there is no file path
        // to read orientation from.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory
                .decodeByteArray(data, 0, data.length, options);
        int w = options.outWidth;
        int h = options.outHeight;
        int newW = calculateTargetSize(maxW, maxH, w, h);
        int newH = calculateTargetSize(maxH, maxW, h, w);

        options.inJustDecodeBounds = false;
        options.inSampleSize = calculateInSampleSize(w, h, newW, newH);
        Bitmap bm = BitmapFactory
                .decodeByteArray(data, 0, data.length, options);

        if (bm != null && (bm.getWidth() > newW || bm.getHeight() > newH)) {
            Bitmap scaled = Bitmap.createScaledBitmap(bm, newW, newH, true);
            bm.recycle();
            bm = scaled;
        }
        return bm;
    }

    /**
     * 计算inSampleSize，用于压缩图片
     *
     * @param srcW 源图的宽度
     * @param srcH 源图的高度
     * @param newW 目标图的宽度
     * @param newH 目标图的高度
     * @return
     */
    private static int calculateInSampleSize(int srcW, int srcH, int newW,
                                             int newH) {
        // Raw height and width of image
        final int height = srcH;
        final int width = srcW;
        // Uses the smaller of the two shrink ratios so the sampled image is not smaller than the
        // target on either side. The result is the largest power of two not above that ratio; for
        // example, ratios 5 and 6 give 4, and a ratio below 2 gives 1.
        double scale = Math.min((double) width / newW, (double) height
                / newH);
        float inSampleSize = 1.0f;
        while (inSampleSize * 2 <= scale) {
            inSampleSize *= 2;
        }
        return (int) (inSampleSize);
    }

    /**
     * @param maxW 目标宽度
     * @param maxH 目标高度
     * @param imageW 源宽度
     * @param imageH 源高度
     * @return
     */
    private static int calculateTargetSize(int maxW, int maxH, int imageW,
                                           int imageH) {
        // Gives a width that fits the box while keeping the aspect ratio. With both limits 0 it
        // keeps the image width. With maxW 0 it derives the width from maxH; for example, maxH 600
        // on a 4000x3000 image gives 600/3000*4000=800. With both set, maxW is reduced only when
        // it would push the height over maxH. With only maxH 0, maxW is returned as given.
        int newW = maxW;
        if (newW == 0 && maxH == 0) {
            newW = imageW;
        } else if (newW == 0) {
            newW = (int) ((double) maxH / imageH * imageW);
        } else if (maxH != 0) {
            double scale = (double) imageH / imageW;
            if (newW * scale > maxH) {
                newW = (int) (maxH / scale);
            }
        }
        return newW;
    }

    /**
     * 获取图片宽高
     *
     * @param path
     * @return
     */
    public static int[] getImageSize(String path) {
        // Returns {width, height} taken from a bounds-only decode; no pixel memory is allocated.
        int[] wh = new int[2];
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        newOpts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, newOpts);
        int w = newOpts.outWidth;
        int h = newOpts.outHeight;
        wh[0] = w;
        wh[1] = h;
        return wh;
    }

    /**
     * 获取资源图片宽高
     *
     * @param resId
     * @return
     */
    public static int[] getResourceSize(Context context, int resId) {
        int[] wh = new int[2];
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        newOpts.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), resId, newOpts);
        int w = newOpts.outWidth;
        int h = newOpts.outHeight;
        wh[0] = w;
        wh[1] = h;
        return wh;
    }

    /**
     * 计算缩放后的宽高
     *
     * @param path
     * @param maxW
     * @param maxH
     * @return
     */
    private static int[] computeScaledSize(String path, int maxW, int maxH) {
        // For landscape or square images the width becomes maxW and the height follows the ratio;
        // for example, 4000x3000 with maxW 800 gives 800x600. Portrait images are sized from maxH
        // in the else branch.
        int[] wh = new int[2];
        int[] size = getImageSize(path);
        if (size[0] >= size[1]) {
            int newW = calculateTargetSize(maxW, 0, size[0], size[1]);
            int newH = calculateTargetSize(0, maxW, size[1], size[0]);
            wh[0] = newW;
            wh[1] = newH;
        } else {
            int newH = calculateTargetSize(maxH, 0, size[1], size[0]);
            int newW = calculateTargetSize(maxH, 0, size[0], size[1]);
            wh[1] = newH;
            wh[0] = newW;
        }
        return wh;
    }

    /**
     * 计算资源图片缩放后的宽高
     *
     * @param context
     * @param resId
     * @param maxW
     * @param maxH
     * @return
     */
    private static int[] computeScaledResourceSize(Context context, int resId,
                                                   int maxW, int maxH) {
        // Same calculation as computeScaledSize, applied to a drawable resource's bounds.
        int[] wh = new int[2];
        int[] size = getResourceSize(context, resId);
        if (size[0] >= size[1]) {
            int newW = calculateTargetSize(maxW, 0, size[0], size[1]);
            int newH = calculateTargetSize(0, maxW, size[1], size[0]);
            wh[0] = newW;
            wh[1] = newH;
        } else {
            int newH = calculateTargetSize(maxH, 0, size[1], size[0]);
            int newW = calculateTargetSize(maxH, 0, size[0], size[1]);
            wh[1] = newH;
            wh[0] = newW;
        }
        return wh;
    }

    /**
     * 生成缩略图
     *
     * @param path
     * @param maxW
     * @param maxH
     * @return 是否写成
     */
    public static boolean saveScaledJpeg(String path, int maxW, int maxH,
                                      int quality) {
        // Writes the scaled, upright image back over the same path as JPEG at the given quality.
        // Returns false when the file cannot be decoded or an IOException occurs.
        try {
            // decodeSampledBitmap已按exif旋转过；解不出的文件得null
            Bitmap bmp = decodeSampledBitmap(path, maxW, maxH);
            if (bmp == null) {
                return false;
            }

            // Opening this stream empties the source file; the decode above has already read the
            // image into memory.
            FileOutputStream fops = new FileOutputStream(path);
            boolean saved = bmp.copy(Bitmap.Config.ARGB_8888, true).compress(
                    Bitmap.CompressFormat.JPEG, quality, fops);
            fops.close();
            return saved;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 生成缩略图
     *
     * @param path
     * @param output
     * @param maxW
     * @param maxH
     * @param quality
     * @return 是否写成
     */
    public static boolean saveScaledJpegTo(String path, String output, int maxW,
                                        int maxH, int quality) {
        // Same as saveScaledJpeg except the source file is left in place and the JPEG goes to
        // output.
        try {
            // decodeSampledBitmap已按exif旋转过；解不出的文件得null
            Bitmap bmp = decodeSampledBitmap(path, maxW, maxH);
            if (bmp == null) {
                return false;
            }
            FileOutputStream fops = new FileOutputStream(output);
            boolean saved = bmp.copy(Bitmap.Config.ARGB_8888, true).compress(
                    Bitmap.CompressFormat.JPEG, quality, fops);
            fops.close();
            return saved;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 获取exif图片旋转值
     *
     * @param filePath
     * @return
     */
    public static int getExifRotation(String filePath) {
        // Only the four plain orientation values map to an angle; flipped or transposed
        // orientations and read failures leave 0.
        int rotation = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(filePath);
            int orientation = exifInterface.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_NORMAL:
                    rotation = 0;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotation = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotation = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotation = 270;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return rotation;
    }

    /**
     * 旋转图片
     *
     * @param degree
     * @param origin
     * @return
     */
    public static Bitmap rotateBitmap(int degree, Bitmap origin) {
        // Builds the rotated bitmap from the whole of origin through the rotation matrix, with
        // filtering on.
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        Bitmap newBM = Bitmap.createBitmap(origin, 0, 0, origin.getWidth(),
                origin.getHeight(), matrix, true);
        return newBM;
    }

    /**
     * URI to JPEG
     *
     * @param context
     * @param uri
     * @param filePath
     * @return
     * @throws IOException
     */
    public static boolean saveUriAsJpeg(Context context, Uri uri,
                                        String filePath) throws IOException {
        // Decodes the whole image at full size from the content resolver and writes it as JPEG at
        // quality 100. A stream that does not decode returns false, while open and write errors
        // are thrown to the caller.
        InputStream in = context.getContentResolver().openInputStream(uri);
        Bitmap bitmap = BitmapFactory.decodeStream(in);
        in.close();
        if (bitmap == null)
            return false;
        FileOutputStream fops = new FileOutputStream(filePath);
        boolean saved = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fops);
        fops.close();
        return saved;
    }
}
