/*
 * Static helpers for files: recursive deletion, appending timestamped log lines, reading and
 * writing whole files, checking for or deleting one file, and copying a bundled asset or a file.
 * Most signal failure with a false or null return instead of throwing, while readStreamToString
 * and writeStringToFile declare Exception. Four methods act only while external storage is mounted
 * and otherwise return null or false or do nothing. The constructor throws, so the class is used
 * only through its static methods.
 */
package com.wellelor.input_sogou.utlis;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

/**
 * 文件操作工具类
 */
public final class FileUtils {

    /**
     * 删除文件，可以是单个文件或文件夹
     *
     * @param fileName 待删除的文件名
     * @return 文件删除成功返回true，否则返回false
     */
    public static boolean deletePath(String fileName) {
        // Dispatches on what the path is now: a regular file goes to deleteSingleFile, and
        // anything else that exists is handled as a directory.
        File file = new File(fileName);
        if (!file.exists()) {
            System.out.println("删除文件失败:" + fileName + "不存在！");
            return false;
        } else {
            if (file.isFile()) {
                return deleteSingleFile(fileName);
            } else {
                return deleteDirectory(fileName);
            }
        }
    }

    /**
     * 删除单个文件
     *
     * @param filePath 被删除文件的文件名
     * @return 文件删除成功返回true，否则返回false
     */
    public static boolean deleteSingleFile(String filePath) {
        // Any exception, such as a SecurityException from the existence check or the delete,
        // becomes false.
        try {
            File file = new File(filePath);
            // 如果文件路径所对应的文件存在，并且是一个文件，则直接删除
            if (file.exists() && file.isFile()) {
                if (file.delete()) {
                    System.out.println("删除单个文件" + filePath + "成功！");
                    return true;
                } else {
                    System.out.println("删除单个文件" + filePath + "失败！");
                    return false;
                }
            } else {
                System.out.println("删除单个文件失败：" + filePath + "不存在！");
                return false;
            }
        } catch (Exception e) {
            return false;
        }

    }

    /**
     * 删除目录及目录下的文件
     *
     * @param dirPath 被删除目录的文件路径
     * @return 目录删除成功返回true，否则返回false
     */
    public static boolean deleteDirectory(String dirPath) {
        Log.i("input_debug", "deleteDirectory");
        // The trailing separator only changes the printed path; File drops trailing separators, so
        // the lookup is the same.
        if (!dirPath.endsWith(File.separator)) {
            dirPath = dirPath + File.separator;
        }
        File dirFile = new File(dirPath);
        // 如果dir对应的文件不存在，或者不是一个目录，则退出
        if (!dirFile.exists() || !dirFile.isDirectory()) {
            System.out.println("删除目录失败：" + dirPath + "不存在！");
            return false;
        }
        boolean flag = true;
        // 删除文件夹中的所有文件包括子目录
        File[] files = dirFile.listFiles();
        // Children are removed depth first through deleteSingleFile and recursive calls; the first
        // failure stops the loop, so entries already removed stay gone and the directory itself is
        // kept.
        for (int i = 0; i < files.length; i++) {
            // 删除子文件
            if (files[i].isFile()) {
                flag = deleteSingleFile(files[i].getAbsolutePath());
                if (!flag) {
                    break;
                }
            }
            // 删除子目录
            else if (files[i].isDirectory()) {
                flag = deleteDirectory(files[i].getAbsolutePath());
                if (!flag) {
                    break;
                }
            }
        }
        if (!flag) {
            System.out.println("删除目录失败！");
            return false;
        }
        // 删除当前目录
        if (dirFile.delete()) {
            System.out.println("删除目录" + dirPath + "成功！");
            return true;
        } else {
            return false;
        }
    }

    public static void writeLogToFile(String str) {
        Log.i("input_debug", str);
        // Each entry is one line: the current time formatted with pattern HH:mm:ss, ten dashes,
        // then the message.
        String msg = DateUtils.formatTime(System.currentTimeMillis(), "HH:mm:ss") + "----------" + str + "\n";
        // 写入到文件中
        try {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) { // 如果有SD卡
                // The file is opened for appending in a folder under external storage; this method
                // does not create that folder, so if it is missing the open fails and the
                // exception is only printed.
                File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/示例助手/", "示例输入法.txt");
                BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file, true)));
                try {
                    bw.write(msg);
                    bw.flush();
                } finally {
                    bw.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public FileUtils() {
        // Throwing here keeps the class from being instantiated even though the constructor is
        // public.
        throw new Error("Do not need instantiate!");
    }

    /**
     * 判断当前SD卡是否可用
     */
    public static boolean isExternalStorageMounted(){
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }



    /**
     * 读取文件数据为byte数组
     * @param directory 目录
     * @param fileName 文件名
     * @return 读取成功则返回，否则返回null
     **/
    public static byte[] readFileBytes(String directory, String fileName) {
        byte[] data = null;
        try {
            if(isExternalStorageMounted()){
                String filePath = directory + "/" + fileName;
                FileInputStream input = new FileInputStream(filePath);
                try {
                    // The array is sized from available() on the fresh stream and filled by a
                    // single read call.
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
        // Returns false while storage is unmounted, even when the file is present.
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
        // A missing path or a directory yields false without attempting a delete.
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
        InputStreamReader inputStreamReader = new InputStreamReader(input);
        BufferedReader reader = new BufferedReader(inputStreamReader);
        StringBuffer sb = new StringBuffer("");
        String line;
        // readLine strips line terminators and none are added back, so lines "a" and "b" join to
        // "ab"; the platform default charset is used and the stream is left open for the caller.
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
            // mkdir creates only the last path level, so if the parent of dir is missing nothing
            // is created and the open below throws.
            if (!_file.exists())
                _file.mkdir();
            _file = new File(dir, file);
            // The stream is not in append mode, so existing content is replaced; str is encoded
            // with the platform default charset.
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
     * Copies an asset into the app's files directory once. Returns the path only when it was copied
     * now; returns null if the copy failed or the file already exists.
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
                // Copies in 1024-byte chunks; read returns -1 at the end of the asset, and only
                // the first len bytes of each chunk are written.
                while ((len = inputStream.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                }
                fos.flush();
            } catch (Exception e) {
                e.printStackTrace();
                // A missing asset or a copy cut short leaves no file behind, so the next call copies
                // again.
                file.delete();
                return null;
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
            // Sources that are absent, not a regular file, or unreadable are refused before any
            // stream is opened.
            File oldfile = new File(oldPath);
            if (!oldfile.exists()) {
                return false;
            } else if (!oldfile.isFile()) {
                return false;
            } else if (!oldfile.canRead()) {
                return false;
            }

            FileInputStream fs = new FileInputStream(oldPath);
            try {
                // newPath is created or overwritten; the nested finally blocks close the output
                // first and then the input, even when a write throws.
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
