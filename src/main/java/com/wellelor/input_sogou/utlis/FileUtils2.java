package com.wellelor.input_sogou.utlis;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * 文件操作工具类
 *
 */

public final class FileUtils2 {
    public FileUtils2() {
        // Every member is static; creating an instance always fails.
        throw new Error("Do not need instantiate!");
    }

    /**
     * 判断当前SD卡是否可用
     */
    public static boolean isExternalStorageMounted(){
        // Reading, existence checks and writing below return null or false whenever this is false,
        // whatever the path.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }



    /**
     * 读取文件数据为byte数组
     * @param directory 目录
     * @param fileName 文件名
     * @return 读取成功则返回，否则返回null
     **/
    public static byte[] readFileBytes(String directory, String fileName) {
        // Returns null when storage is not mounted or on any exception.
        byte[] data = null;
        try {
            if(isExternalStorageMounted()){
                String filePath = directory + "/" + fileName;
                FileInputStream input = new FileInputStream(filePath);
                try {
                    data = new byte[input.available()];
                    input.read(data);
                } finally {
                    input.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * 判断文件是否存在
     * @param dir 目录
     * @param file 文件名
     * @return 存在返回true，否则返回false
     */
    public static boolean fileExists(String dir, String file){
        if(isExternalStorageMounted()){
            File _file = new File(dir, file);
            return _file.exists();
        }
        return false;
    }

    /**
     * 删除一个文件
     * @param dir 目录
     * @param file 文件名
     * @return 删除成功则返回true，否则返回false，特别注意：文件不存在也认为删除失败，
     */
    public static boolean deleteFile(String dir, String file){
        File _file = new File(dir + "/" + file);
        // A missing path or a directory both return false.
        if(!_file.exists() || _file.isDirectory())
            return false;
        return _file.delete();
    }



    /**
     * 读取一个流数据为字符
     * @param input 流数据
     * @return 返回读取到的字符
     * @throws Exception 异常
     */
    public static String readStreamToString(InputStream input) throws Exception {
        // Decodes with the platform default charset and drops line breaks: "a\nb" becomes "ab".
        InputStreamReader inputStreamReader = new InputStreamReader(input);
        BufferedReader reader = new BufferedReader(inputStreamReader);
        StringBuffer sb = new StringBuffer("");
        String line;
        while ((line = reader.readLine()) != null) {
            sb.append(line);
        }
        return sb.toString();
    }

    /**
     * 写入字符串到文件
     * @param dir 目录
     * @param file 文件名
     * @param str 字符串内容
     * @return 成功返回true否则返回false
     * @throws Exception 异常
     */
    public static boolean writeStringToFile(String dir, String file, String str) throws Exception {
        if(isExternalStorageMounted()){
            File _file = new File(dir);
            // mkdir creates only the last level, so the parent must already exist. An existing
            // file is overwritten, encoded with the default charset.
            if (!_file.exists())
                _file.mkdir();
            _file = new File(dir, file);
            FileOutputStream fos = new FileOutputStream(_file);
            try {
                fos.write(str.getBytes());
            } finally {
                fos.close();
            }
            return true;
        }
        return false;
    }

    /**
     * Copies an asset into the app's files directory once. Returns the path only when copying was
     * attempted now, even if it failed; returns null if the file already exists.
     */
    public static String copyAssetToInternal(Context context ,String fileName) {
        String path = context.getFilesDir().getAbsolutePath() + "/" + fileName;
        File file = new File(path);
        if (!file.exists()) {
            InputStream inputStream = null;
            FileOutputStream fos = null;
            try {
                inputStream = context.getAssets().open(fileName);
                fos = new FileOutputStream(file);
                byte[] buffer = new byte[1024];
                int len = -1;
                while ((len = inputStream.read(buffer)) != -1) {
                    // Only len bytes are written, so the last, shorter chunk is not padded.
                    fos.write(buffer, 0, len);
                }
                fos.flush();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return file.getPath();
        }

        return null;
        //这里我们用到了assets文件，把assets拷贝到了 /data/data/packagename/files 目录下

    }

    public static boolean copyFile(String oldPath, String newPath) {
        try {
            File oldfile = new File(oldPath);
            // The source must exist, be a regular file and be readable; otherwise false is
            // returned and newPath is not touched.
            if (!oldfile.exists()) {
                return false;
            } else if (!oldfile.isFile()) {
                return false;
            } else if (!oldfile.canRead()) {
                return false;
            }

            FileInputStream fs = new FileInputStream(oldPath);
            try {
                // Creates newPath or overwrites it.
                FileOutputStream fos = new FileOutputStream(newPath);
                try {
                    byte[] buffer = new byte[1024];
                    int byteread = 0;

                    while (-1 != (byteread = fs.read(buffer))) {
                        fos.write(buffer, 0, byteread);
                    }

                    fos.flush();
                } finally {
                    fos.close();
                }
            } finally {
                fs.close();
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
