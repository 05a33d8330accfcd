/*
 * Creates directories and reads and writes whole files or byte ranges, reporting failures through
 * logs and null results instead of exceptions. saveFile joins directory, separator and name,
 * creates the directory through createDir, then either truncates or appends. Bitmap2File encodes a
 * bitmap as JPEG and hands the bytes to saveFile. readFile loads a whole file through a 1024-byte
 * buffer, while readFileByBytes returns at most one window starting at an offset.
 */
package cn.selretra.soundshowbar.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public final class FileUtils {
    public static final String TAG = FileUtils.class.getName();

    private FileUtils() {
    }

    /**
     * Creates strDir and any missing parents; an existing directory is left alone, and null only
     * logs an error. That error goes through LogUtils with a null context, so it reaches logcat
     * but never the log file.
     */
    public static void createDir(String strDir) {
        if (strDir == null) {
            LogUtils.e(null, "参数strDir不能为空", null);
            return;
        }

        File fileDir = new File(strDir);
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }
    }

    /**
     * Writes btContents to strFileDir/strFileName, creating the directory first. Arguments that
     * StringUtils.isNull rejects, or null contents, are logged and nothing is written. I/O
     * failures are logged, and the stream is closed in finally either way.
     */
    public static void saveFile(String strFileDir, String strFileName, byte[] btContents, boolean bIsCoverOld) {

        if (StringUtils.isNull(strFileDir)) {
            LogUtils.e(null, "参数strFileDir不能为空", null);
            return;
        }

        if (StringUtils.isNull(strFileName)) {
            LogUtils.e(null, "参数strFileName不能为空", null);
            return;
        }

        if (btContents == null) {
            LogUtils.e(null, "参数btContents不能为空", null);
            return;
        }

        StringBuffer sbFilePath = new StringBuffer();
        sbFilePath.append(strFileDir);
        sbFilePath.append(File.separator);
        sbFilePath.append(strFileName);

        FileOutputStream fileOutputStream = null;
        try {
            createDir(strFileDir);

            File file = new File(sbFilePath.toString());

            Boolean bIsExited = file.exists();
            // A missing file, or overwrite mode, truncates and writes from the start. Only an
            // existing file with bIsCoverOld false is appended to, which is how LogUtils grows a
            // day's log.
            if (bIsExited == false || bIsCoverOld == true) {
                fileOutputStream = new FileOutputStream(file);
            } else if (bIsCoverOld == false && bIsExited == true) {
                // existing file is kept and the contents are appended
                fileOutputStream = new FileOutputStream(file, true);
            }

            fileOutputStream.write(btContents);
        } catch (IOException ioe) {
            Log.e(TAG, "无法使用文件的I/O流", ioe);
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException ioe) {
                    Log.e(TAG, "无法关闭文件的I/O流", ioe);
                }
            }
        }
    }
    /**
     * Compresses bm as JPEG at quality 80 into memory, then saves it as <current millis>.jpg in a
     * directory from FileDeskAllocator with overwrite on. Returns the full path, or null when no
     * directory could be allocated.
     */
    public static String Bitmap2File(Context context , Bitmap bm)
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 80, baos);
        File saveDir = FileDeskAllocator.allocateDir(context ,false, "selretra_ugc_photo");
        if (saveDir == null) {
            Log.e(TAG, "无法分配保存目录");
            return null;
        }
        String strName = System.currentTimeMillis() + ".jpg";
        saveFile(saveDir.getPath() , strName , baos.toByteArray() , true);
        return saveDir.getPath()+"/"+strName ;
    }
    public static byte[] readFile(File file) {
        byte[] data = null;

        if (file == null) {
            Log.e(TAG, "参数file不能为空", null);
            return data;
        }

        if (!file.exists()) {
            Log.e(TAG, "文件不存在", null);
            return data;
        }

        BufferedInputStream bufferedInputStream = null;
        ByteArrayOutputStream baos = null;
        try {
            // The buffer is pre-sized to the file length so a typical read does not regrow it; the
            // loop still copies until read returns -1.
            baos = new ByteArrayOutputStream((int) file.length());
            bufferedInputStream = new BufferedInputStream(new FileInputStream(file));

            byte[] temp = new byte[1024];
            int nSize = 0;
            while ((nSize = bufferedInputStream.read(temp, 0, temp.length)) != -1) {
                baos.write(temp, 0, nSize);
            }

            data = baos.toByteArray();
        } catch (FileNotFoundException fnfe) {
            Log.e(TAG, "文件不存在", fnfe);
        } catch (IOException ioe) {
            Log.e(TAG, "无法使用文件的I/O流", ioe);
        } finally {
            try {
                if (bufferedInputStream != null) {
                    bufferedInputStream.close();
                }

                if (baos != null) {
                    baos.close();
                }
            } catch (IOException ioe) {
                Log.e(TAG, "无法关闭文件的I/O流", ioe);
            }
        }
        return data;
    }

    /**
     * Skips skip bytes, then does one read of up to size bytes. Returns null at end of file or on
     * error, the buffer itself when it is filled, and otherwise a trimmed copy: with size 100 and
     * 40 bytes left it returns a 40-byte array.
     */
    public static byte[] readFileByBytes(String fileName, long skip, int size) {
        byte[] mybytes = null;
        FileInputStream in = null;

        try {
            in = new FileInputStream(fileName);

            in.skip(skip);

            byte[] buf = new byte[size];
            int nSize = in.read(buf);
            if (nSize == -1) {
                return null;
            } else if (nSize == size) {
                mybytes = buf;
            } else {
                mybytes = new byte[nSize];
                System.arraycopy(buf, 0, mybytes, 0, nSize);
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return mybytes;

    }
}
