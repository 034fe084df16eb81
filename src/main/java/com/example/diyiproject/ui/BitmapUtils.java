/*
 * Image helpers for Android bitmaps: picking a subsample factor from decoded bounds, decoding a
 * file at reduced size in two passes, shrinking a bitmap by lowering JPEG quality, and saving a
 * bitmap to disk as PNG. decodeSampledBitmap relies on calculateInSampleSize reading the outWidth
 * and outHeight that its first pass fills in.
 */
package com.example.diyiproject.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {
    /*
        计算inSampleSize,用于压缩图片
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // 源图片的宽度
        int width = options.outWidth;
        int height = options.outHeight;
        int inSampleSize = 1;

        if (width > reqWidth || height > reqHeight) {
            // 计算出实际宽度和目标宽度的比率
            int widthRatio = Math.round((float) width / (float) reqWidth);
            int heightRatio = Math.round((float) height / (float) reqHeight);
            // Taking the smaller ratio keeps both sides near or above the request; e.g. a
            // 4000x3000 image asked for at 1000x1000 gives ratios 4 and 3, so inSampleSize is 3.
            inSampleSize = Math.min(widthRatio, heightRatio);
        }

        return inSampleSize;

    }

    /*
    通过开的质量压缩法 压缩图片
     */
    public static Bitmap compressBitmap(Bitmap bitmap){
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        //压缩，把压缩后的数据存放到baos中(100表示不压缩)
        bitmap.compress(Bitmap.CompressFormat.JPEG,100,baos);
        int options=100;
        // 质量不能低于0
        while (baos.toByteArray().length/1024>100 && options>0){
            baos.reset();//重置
            options-=20;
            bitmap.compress(Bitmap.CompressFormat.JPEG,options,baos);
        }
        //将压缩后的数据baos转成bitmap
        ByteArrayInputStream bais=new ByteArrayInputStream(baos.toByteArray());
        Bitmap newBitmap=BitmapFactory.decodeStream(bais,null,null);
        return newBitmap;
    }
    /*
        解析、压缩图片
     */
    public static Bitmap decodeSampledBitmap(String pathName, int width, int height) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The bounds-only pass fills outWidth and outHeight without allocating pixels; the flag
        // must be cleared before the second decode, or no bitmap comes back.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathName, options);
        options.inSampleSize = calculateInSampleSize(options, width, height);
        options.inJustDecodeBounds = false;

        return BitmapFactory.decodeFile(pathName, options);

    }

    public static boolean saveBitmap(String targetPath, Bitmap bitmap) {
        boolean isSave = false;
        try {
            File file = new File(targetPath);
            if (!file.exists()) {
                file.createNewFile();
            }
            FileOutputStream fos = new FileOutputStream(file);
            isSave = bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);

            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isSave;
    }
}
