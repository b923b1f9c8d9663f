/*
 * Loads bitmaps for URLs through two cache levels keyed by the MD5 hex of the URL: an in-memory
 * LruCache of decoded bitmaps and a DiskLruCache holding the downloaded bytes. A memory hit is
 * sent to the caller's Handler at once; otherwise a pool thread reads the disk entry, or first
 * downloads the URL into a new entry, then decodes it at the requested sample size, keeps it in
 * memory and sends it. open must run before getBitmapFromCache, since it builds the disk cache,
 * memory cache, executor and in-progress key set that the loading path uses. mIsOpen gates the
 * size, flush, clear and close calls.
 */
package com.belrovia.media.utils.cache;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.LruCache;
import android.util.Log;

import com.belrovia.media.utils.SDCardUtils;
import com.jakewharton.disklrucache.DiskLruCache;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class LruCacheWrapper implements  ILruCacheWrapper {

    public static final String TAG = "LruCacheWrapper";

    /**
     * Shared instance built on the first create call; with the constructor private, create is how
     * outside code gets one.
     */
    private static LruCacheWrapper instance;

    /**
     * 5 * 1024 * 1024 = 5,242,880 bytes; the L suffix makes the result a long.
     */
    public static final long CACHE_SIZE_5M = 5 * 1024 * 1024L;

    /**
     * Disk level: each entry is keyed by the 32-character MD5 hex of a URL, and value index 0
     * holds the raw downloaded bytes.
     */
    private DiskLruCache mDiskLruCache;

    /**
     * True from a successful open until closeCache; getCacheSize, record, clearCache and
     * closeCache do nothing (or return 0) while it is false.
     */
    private boolean mIsOpen = false;

    // Kept from open, so clearCache opens the emptied disk cache again with the same settings.
    private int mAppVersion;

    /**
     * Values per entry as given to open; only index 0 is written or read here.
     */
    private int mValueCount;

    /**
     * Memory level, keyed by the same hash as the disk level and measured in bytes through sizeOf.
     */
    private LruCache<String, Bitmap> mMemoryCache;

    private ExecutorService mExecutor;

    //记录正在读取的磁盘的任务
    private Set<String> mCurrentTask;

    private LruCacheWrapper() {

    }

    /**
     * Returns the app's versionCode, or 1 if the package lookup fails; a fit value for open's
     * appVersion, since DiskLruCache starts empty when the version in its journal differs.
     */
    public static int getAppVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return 1;
    }

    /**
     * Returns the shared instance, building it on first call; it has no caches or executor until
     * open has run.
     */
    public static LruCacheWrapper create() {
        if (instance == null) {
            instance = new LruCacheWrapper();
        }
        return instance;
    }

    /**
     * 获取缓存的目录
     *
     * @param context
     * @param uniqueName
     * @return
     */
    public static File getDiskCacheDir(Context context, String uniqueName) {
        // The folder is the path SDCardUtils gives for media/cache with a separator and uniqueName
        // appended, so uniqueName "bitmap" gives that path plus "/bitmap".
        String cacheDir = SDCardUtils.getSavePath("media" + File.separator + "cache");
        return new File(cacheDir + File.separator + uniqueName);
    }

    /**
     * Decodes twice: the first pass with inJustDecodeBounds reads only the size and uses up the
     * stream, so the second pass reopens the entry by key. With sampleSize 2 the bitmap has half
     * the width and height, a quarter of the pixels.
     */
    private Bitmap getBitmap(InputStream in, String key, int sampleSize) {
        InputStream tempIn = in;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(tempIn, null, options);
        try {
            tempIn.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // BitmapFactory rounds inSampleSize down to a power of two, so 3 acts as 2, and 1 or less
        // decodes at full size.
        options.inSampleSize = sampleSize;
        options.inJustDecodeBounds = false;
        tempIn = getInputStreamFromCache(key);
        Bitmap bitmap = BitmapFactory.decodeStream(tempIn, null, options);
        try {
            in.close();
            tempIn.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * 打开磁盘缓存
     *
     * @param directory
     * @param appVersion
     * @param valueCount
     * @param maxBytes
     * @throws IOException
     */
    public void open(Context context, File directory, int appVersion, int valueCount, long maxBytes) throws IOException {
        // Opening the disk cache comes first, so an IOException here skips the rest of the setup
        // and leaves mIsOpen as it was.
        mDiskLruCache = DiskLruCache.open(directory, appVersion, valueCount, maxBytes);
        mAppVersion = appVersion;
        mValueCount = valueCount;
        // For a 256 MB heap limit the memory cache gets 268,435,456 / 8 = 33,554,432; since sizeOf
        // counts bytes, that limit is bytes too.
        long maxMemory = Runtime.getRuntime().maxMemory();
        //占总共内存的1/8
        long cacheSize = maxMemory / 8;
        mMemoryCache = new LruCache<String, Bitmap>((int) cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Bytes per row times rows, e.g. a 1000 x 500 ARGB_8888 bitmap is 4000 * 500 =
                // 2,000,000 bytes.
                return value.getRowBytes() * value.getHeight();
            }
        };

        // A cached pool creates threads as needed with no upper bound, so each memory miss gets a
        // thread at once.
        mExecutor = Executors.newCachedThreadPool();//N线程池

        // Synchronized because pool threads add and remove keys at the same time.
        mCurrentTask = Collections.synchronizedSet(new HashSet<>());

        // Set last, once every field the other calls use has been assigned.
        mIsOpen = true;

    }

    /**
     * 根据key获取磁盘缓存的输入流
     *
     * @param key
     * @return
     */

    private InputStream getInputStreamFromCache(String key) {
        InputStream in = null;
        try {
            // Returns null when the key has no entry or the read throws; otherwise a stream over
            // value index 0 of the current snapshot.
            DiskLruCache.Snapshot snapShot = mDiskLruCache.get(key);
            if (snapShot == null) {
                return null;
            }
            in = snapShot.getInputStream(0);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return in;
    }

    //处理文件存储问题可能会存在文件名有非法字符的问题，使用md5把key编码一下
    private String hashKeyForString(String key) {
        // Stays null only if the MD5 algorithm is unavailable.
        String cacheKey = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(key.getBytes());
            cacheKey = bytesToHexString(digest.digest());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return cacheKey;
    }

    /**
     * Each byte becomes two lowercase hex digits, so a 16-byte MD5 digest yields a 32-character
     * key of the digits and lowercase letters that DiskLruCache keys allow.
     */
    private String bytesToHexString(byte[] digest) {
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < digest.length; i++) {
            // The mask turns the signed byte into 0 to 255: byte -1 gives "ff", where an unmasked
            // -1 would give "ffffffff".
            String hex = Integer.toHexString(0xFF & digest[i]);
            // Pads single digits, so byte 0x0a gives "0a" and every byte takes exactly two
            // characters.
            if (hex.length() == 1) {
                sb.append('0');
            }
            sb.append(hex);
        }
        return sb.toString();
    }

    /**
     * Copies the response body into outputStream; returns true only after the whole body is copied
     * and flushed, false on a malformed URL or any IOException.
     */
    private boolean url2OutputStream(String urlString, OutputStream outputStream) {
        HttpURLConnection urlConnection = null;
        BufferedOutputStream out = null;
        BufferedInputStream in = null;

        try {
            final URL url = new URL(urlString);
            urlConnection = (HttpURLConnection) url.openConnection();
            in = new BufferedInputStream(urlConnection.getInputStream(), 8 * 1024);
            out = new BufferedOutputStream(outputStream, 8 * 1024);


            int len;
            // Copies 8 bytes per loop; the 8 KB buffered streams around it batch the real reads
            // and writes.
            byte[] bytes = new byte[8];
            while ((len = in.read(bytes)) != -1) {
                out.write(bytes, 0, len);
            }
            out.flush();
            return true;
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            try {
                if (out != null) {
                    // Closing the buffered stream also closes the editor's stream, which happens
                    // before write2Cache calls commit or abort.
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    private boolean write2Cache(String urlString) {
        final String key = hashKeyForString(urlString);
        DiskLruCache.Editor editor = null;
        try {
            // edit returns null while the same key is already being edited, and the method then
            // returns false without downloading.
            editor = mDiskLruCache.edit(key);
            if (editor != null) {
                OutputStream out = editor.newOutputStream(0);
                if (url2OutputStream(urlString, out)) {
                    // Commit publishes the entry and record flushes the journal; on a failed
                    // download abort discards the partial file.
                    editor.commit();
                    record();
                } else {
                    record();
                    editor.abort();
                    return false;
                }

                return true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The caller's code goes into msg.arg1, not msg.what, and the bitmap into msg.obj; the Message
     * is obtained here but may be filled and sent from a pool thread.
     */
    @Override
    public void getBitmapFromCache(final String url, Handler handler, final int what, final int inSampleSize) {
        final String key = hashKeyForString(url);
        final Message msg = handler.obtainMessage();
        // A memory hit is sent before this method returns, on the calling thread.
        Bitmap bitmap = mMemoryCache.get(key);
        if (bitmap != null) {
            msg.arg1 = what;
            msg.obj = bitmap;
            msg.sendToTarget();
            Log.d(TAG, "memory include the key");
            return;
        }

        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // add returns false when the key is already in the set, so a second request for a
                // key in progress is dropped and gets no message.
                if (!mCurrentTask.add(key)) {
                    Log.d(TAG, "the key of task is still execute");
                    return;
                }

                InputStream in = getInputStreamFromCache(key);
                if (in != null) {//磁盘上已经有文件
                    Bitmap bitmap = getBitmap(in, key, inSampleSize);
                    // If decoding fails nothing is sent, and the caller receives no reply.
                    if (bitmap != null) {
                        mMemoryCache.put(key, bitmap);
                        msg.arg1 = what;
                        msg.obj = bitmap;
                        msg.sendToTarget();
                        Log.d(TAG, "disk include the key");
                    }
                    // The key is removed on every finishing path so a later request for it can run
                    // again.
                    mCurrentTask.remove(key);
                    return;
                }
                // After a download the bitmap is decoded from the stored disk copy, not from the
                // network bytes.
                if (write2Cache(url)) {
                    Log.d(TAG, "the file is write to disk cache");
                    in = getInputStreamFromCache(key);
                    if (in != null) {
                        Bitmap bitmap = getBitmap(in, key, inSampleSize);
                        if (bitmap != null) {
                            mMemoryCache.put(key, bitmap);
                            msg.arg1 = what;
                            msg.obj = bitmap;
                            msg.sendToTarget();
                        }
                    }
                }

                mCurrentTask.remove(key);
            }
        });

    }

    @Override
    public long getCacheSize() {
        // Bytes DiskLruCache counts for its stored entries, or 0 before open and after close.
        if (mIsOpen) {
            return mDiskLruCache.size();
        }
        return 0L;
    }

    @Override
    public void record() {
        // Flushes pending journal lines to disk; an IOException is printed and ignored.
        if (mIsOpen) {
            try {
                mDiskLruCache.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void clearCache() {
        if (mIsOpen) {
            try {
                mMemoryCache.evictAll();
                // delete closes the disk cache; it is opened again, empty, in the same folder.
                mIsOpen = false;
                mDiskLruCache.delete();
                // getDirectory and getMaxSize are read from the deleted instance before the field
                // is replaced, so the new cache keeps its folder and limit.
                mDiskLruCache = DiskLruCache.open(mDiskLruCache.getDirectory(), mAppVersion, mValueCount,
                        mDiskLruCache.getMaxSize());
                // Reached only if delete and reopen both succeed; after an IOException mIsOpen
                // stays false and the gated calls become no-ops.
                mIsOpen = true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void closeCache() {
        if (mIsOpen) {
            try {
                // Cleared before close, so the wrapper counts as closed even when close throws.
                mIsOpen = false;
                mDiskLruCache.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


}
