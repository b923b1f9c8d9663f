package com.belrovia.media.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Utils {

/**
 * 按照指定图像大小返回位图
 *
 * @param data
 * 原图数据data
 * @param width
 * 缩略图宽度
 * @param height
 * 缩略图高度
 * @return 缩略图
 */
public static Bitmap decodeSuitableBitmap(byte[] data, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();

        //only decode width and height of the pic
        options.inSampleSize = 1;
        options.inJustDecodeBounds = true;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inPurgeable = true;
        options.inInputShareable = true;

        BitmapFactory.decodeByteArray(data, 0, data.length, options);

        //calculate inSampleSize
        options.inSampleSize = getInSampleSize(options, width, height);
        options.inJustDecodeBounds = false;

// scale the decoded bitmap to the requested width and height
        return Bitmap.createScaledBitmap(
        BitmapFactory.decodeByteArray(data, 0, data.length, options), width,
        height, true);
        }

/**
 * 得到缩小倍数函数
 *
 * @param options
 * @param reqWidth
 * @param reqHeight
 * @return
 */
public static int getInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {

final int height = options.outHeight;
final int width = options.outWidth;
int inSampleSize = 1;

if (height > reqHeight || width > reqWidth) {

// Calculate ratios of height and width to requested height and width
final int heightRatio = Math.round((float) height / (float) reqHeight);
final int widthRatio = Math.round((float) width / (float) reqWidth);

// Choose the smallest ratio as inSampleSize value, this will
// guarantee
// a final image with both dimensions larger than or equal to the
// requested height and width.
inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
}

return inSampleSize;
}

/**
 * 按照指定的图像符合的框来显示了
 */
public static Bitmap scaleBitmap(Bitmap src, int width, int height) {
if (width > 0 && height > 0) {
return Bitmap.createScaledBitmap(src, width, height, true);
} else if (width > 0 && height == 0) {
return Bitmap.createScaledBitmap(src, width, width * src.getHeight()
        / src.getWidth(), true);
} else if (width == 0 && height > 0) {
return Bitmap.createScaledBitmap(src, height * src.getWidth()
        / src.getHeight(), height, true);
}
    return Bitmap.createBitmap(width,height, Bitmap. Config.ARGB_4444);
}

public static boolean CopyStream(InputStream is, OutputStream os) {
final int buffer_size = 1024;
try {
byte[] bytes = new byte[buffer_size];
while (true) {
int count = is.read(bytes, 0, buffer_size);
if (count == -1)
break;
os.write(bytes, 0, count);
}
} catch (Exception ex) {
return false;
}
return true;
}

 //获取当前日期字符串
 public static String getDatas(){
     SimpleDateFormat df = new SimpleDateFormat("yy-MM-dd");//设置日期格式

     return df.format( new Date(System.currentTimeMillis())); // new Date()为获取当前系统时间
 }
}
