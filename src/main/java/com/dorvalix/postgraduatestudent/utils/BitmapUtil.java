/*
 * Loads, downsamples, rotates, encodes and saves bitmaps, and draws text onto them. compressBitmap
 * chains the others: it reads the EXIF rotation, decodes a reduced copy through getSmallBitmap and
 * calculateInSampleSize, rotates it upright and writes it as JPEG. The sampled decoders share a
 * two-pass pattern: a bounds-only decode fills the options' size fields, then a second decode with
 * inSampleSize set returns the reduced bitmap.
 */
package com.dorvalix.postgraduatestudent.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.text.TextPaint;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtil {

    private final static int MAX_IMAGE_SIZE = 256;

    /**
     * Creates missing parent folders first, then writes JPEG at quality 95, which keeps no alpha
     * channel.
     */
    public static void saveBitmap(Bitmap bitmap, File file) throws IOException {
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        out.close();
    }

    /**
     * PNG is lossless, so the quality value has no effect; recycling comes after compression, and
     * with needRecycle true the caller must not draw bmp afterwards.
     */
    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 80, outStream);
        if (needRecycle) {
            bmp.recycle();
        }
        byte[] result = outStream.toByteArray();
        try {
            outStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 加载本地图片
     *
     * @param filePath
     * @return
     */
    public static Bitmap loadBitmap(String filePath) {
        Bitmap bRet = null;
        File file = new File(filePath);
        // A missing file gives null, and decodeFile also returns null for a file it cannot decode.
        if (!file.exists()) {
            return bRet;
        }
        bRet = BitmapFactory.decodeFile(filePath);
        return bRet;
    }

    /**
     * 加载bitmap
     *
     * @param filePath
     * @param reqWidth
     * @param reqHeight
     * @return
     */
    public static Bitmap decodeSampledBitmapFromFile(String filePath, int reqWidth, int reqHeight) {
        // 只解析图片边沿，获取宽高
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Returns null in this mode; the result is read from options.outWidth and outHeight, which
        // stay -1 if the file cannot be decoded.
        BitmapFactory.decodeFile(filePath, options);
        // 计算缩放比
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        // 完整解析图片返回bitmap
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(filePath, options);
    }

    /**
     * 加载bitmap
     *
     * @param oldBitmap
     * @param reqWidth
     * @param reqHeight
     * @return
     */
    public static Bitmap decodeSampledBitmapFromBitmap(Bitmap oldBitmap, int reqWidth, int reqHeight) {
        // 只解析图片边沿，获取宽高
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Re-encodes the bitmap to PNG bytes so the same bounds-then-sample decoding can run on a
        // byte array; oldBitmap itself is not changed.
        oldBitmap.compress(Bitmap.CompressFormat.PNG, 90, baos);
        byte[] bt = baos.toByteArray();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(bt, 0, bt.length, options);

        // 计算缩放比
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        // 完整解析图片返回bitmap
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(bt, 0, bt.length, options);
    }

    /**
     * Example: a 3000-wide, 4000-high image with a 480 by 800 target gives heightRatio
     * round(5.0)=5 and widthRatio round(6.25)=6, so 5 is returned, and the decoder rounds that
     * down to the power of two 4, yielding 750 by 1000. Images within both limits, or with sizes
     * left at -1 by a failed bounds decode, get 1.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // 源图片的高度和宽度
        final int height = options.outHeight;
        final int width = options.outWidth;
        System.out.println("filePath--reqWidth--->"+reqWidth+"reqHeight--->"+reqHeight);
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            // 计算出实际宽高和目标宽高的比率
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            // 选择宽和高中最小的比率作为inSampleSize的值，这样可以保证最终图片的宽和高
            // 一定都会大于等于目标的宽和高。
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }

    /**
     * 压缩图片
     *
     * @param filePath
     * @param newPath
     * @throws IOException
     */
    public static void compressBitmap(String filePath, String newPath) throws IOException {
        System.out.println("filePath--->"+filePath);
        if(!TextUtils.isEmpty(filePath)){
            // The orientation is read from the file before decoding, since the decoded bitmap
            // carries no EXIF data.
            int degree = getBitmapDegree(filePath);
            Bitmap b = getSmallBitmap(filePath);
            if (b == null) throw new IOException("not an image: " + filePath);
            // Rotation may recycle b and hand back a new bitmap, so only bRet is used from here
            // on.
            Bitmap bRet = rotateBitmapByDegree(b, degree);
            BitmapUtil.saveBitmap(bRet, new File(newPath));
            if(bRet!=null&&!bRet.isRecycled()){
                bRet.recycle();
            }
        }

    }

    /**
     * 读取图片的旋转的角度
     *
     * @param path 图片绝对路径
     * @return 图片的旋转角度
     */
    private static int getBitmapDegree(String path) {
        int degree = 0;
        try {
            // 从指定路径下读取图片，并获取其EXIF信息
            ExifInterface exifInterface = new ExifInterface(path);
            // 获取图片的旋转信息
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
                default:
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }

    /**
     * 将图片按照某个角度进行旋转
     *
     * @param bm     需要旋转的图片
     * @param degree 旋转角度
     * @return 旋转后的图片
     */
    public static Bitmap rotateBitmapByDegree(Bitmap bm, int degree) {
        Bitmap returnBm = null;
        // 根据旋转角度，生成旋转矩阵
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        try {
            // 将原始图片按照旋转矩阵进行旋转，并得到新的图片
            returnBm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
        } catch (OutOfMemoryError e) {
        }
        // If the rotated copy could not be allocated, the original is returned unrotated.
        if (returnBm == null) {
            returnBm = bm;
        }
        // createBitmap may return the same bitmap when the matrix changes nothing, as with degree
        // 0, so the input is recycled only when a new bitmap was made; callers must not reuse bm
        // after a rotation that produced one.
        if (bm != returnBm) {
            bm.recycle();
        }
        return returnBm;
    }

    public static Bitmap getSmallBitmap(String filePath) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // RGB_565 uses half the memory per pixel of ARGB_8888 but keeps no alpha.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        BitmapFactory.decodeFile(filePath, options);

        // The target is fixed at 480 wide and 800 high: a 1080 by 1920 photo gives round(2.4)=2
        // and round(2.25)=2, so sample size 2 and a 540 by 960 result.
        options.inJustDecodeBounds = false;
        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, 480, 800);

        return BitmapFactory.decodeFile(filePath, options);
    }

    /**
     * 照片参数
     *
     * @return
     */

    public static File getPhotoDir() {
        // Creates the folder and any missing parents when it is absent.
        File dir = new File(FileUtils.IMAGEPATH);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }




    /**
     * 图片水印
     *
     * @param src
     * @param strings 水印文字可以传多个
     * @return
     */
    public static Bitmap watermarkBitmap(Bitmap src, String... strings) {
        if (src == null) {
            return null;
        }
        int w = src.getWidth();
        int h = src.getHeight();
        // The copy is RGB_565 with the source's size, so any transparency in src is lost.
        Bitmap newb = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);// 创建一个新的和SRC长度宽度一样的位图
        Canvas cv = new Canvas(newb);
        cv.drawBitmap(src, 0, 0, null);// 在 0，0坐标开始画入src
        Paint paint = new Paint();
        paint.setColor(Color.TRANSPARENT); // 0x00 表示透明，0xff 不透明
        //重绘画布背景 在底部画一条 高160的矩形边框
        Rect rect = new Rect(0, h - 160, w, h);// 底部矩形对象
        cv.drawRect(rect, paint);
        if (strings != null) {
            //设定文字格式
            Typeface tf = Typeface.create("宋体", Typeface.BOLD);
            TextPaint textPaint = new TextPaint();
            textPaint.setColor(Color.WHITE);// 字体颜色
            textPaint.setTypeface(tf);// 采用的字体
            textPaint.setTextSize(18);// 字体大小    
            // Each string is drawn at x=140, the first baseline at h-120 and each next one 32
            // pixels lower; three strings on a 1000-high image get baselines 880, 912 and 944.
            for (int i = 0; i < strings.length; i++) {
                cv.drawText(strings[i], 140, h - 120 + i * 32, textPaint);// 坐标是从左下开始
            }
        }
        cv.save();// 保存    
        cv.restore();// 存储    
        return newb;
    }

}
