package com.wellelor.input_sogou.utlis;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;

/**
 * 文件操作工具类
 */
public class FileUtils {

    /**
     * 删除文件，可以是单个文件或文件夹
     *
     * @param fileName 待删除的文件名
     * @return 文件删除成功返回true，否则返回false
     */
    public static boolean deletePath(String fileName) {
        // Dispatches on the entry type; a missing path returns false without touching anything.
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
        // Children are removed first because File.delete only removes an empty directory. The
        // first failing child stops the walk: entries already deleted stay gone and this directory
        // is left in place.
        Log.i("input_debug", "deleteDirectory");
        // The trailing separator does not change which entry File resolves to; it only shows up in
        // the messages.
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
        // Line format is the time, ten dashes, then the text, e.g. "09:05:07----------text".
        String msg = DateUtils.formatTime(System.currentTimeMillis(), "HH:mm:ss") + "----------" + str + "\n";
        // 写入到文件中
        try {
            // Writes only when external storage is mounted. The target folder is not created here,
            // so if it is absent the open fails and the exception is only printed.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) { // 如果有SD卡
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
}
