/*
 * Helpers for emptying or removing directories, deleting one file and making a directory.
 * deleteDir recurses into subdirectories and then removes the directory itself. deleteDirFiltered
 * removes the accepted entries but keeps the directory. createDir calls deleteDirFiltered with a
 * null filter to empty an existing directory when clean is set.
 */
package com.evrovan.speech.endpoint;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;

public class FileUtils {

	//对文件夹清空
	public static final boolean deleteDir(final File dir) {
		boolean result = true;
		if (dir == null || !dir.isDirectory()) {
			return false;
		}
		File[] files = dir.listFiles();
		if (files == null) {
			return false;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				deleteDir(file);
			} else {
				file.delete();
			}
		}
		// Subdirectories have been emptied and removed by recursion before this; result stays true
		// once listing succeeds, whatever each delete returns.
		dir.delete();
		return result;
	}

  /**
   * Keeps dir itself and deletes accepted subdirectories with all their contents; a null filter
   * accepts every entry.
   */
  public static final boolean deleteDirFiltered(final File dir, final FileFilter fileFilter) {
     boolean result = true;
     if (dir == null || !dir.isDirectory()) {
        return false;
     }

     File[] files = dir.listFiles(fileFilter);
     if (files == null) {
        return false;
     }

     for (File file : files) {
        if (file.isDirectory()) {
           deleteDir(file);
        } else {
           file.delete();
        }
     }

     return result;
  }
	
	//对文件删除
	public final static boolean deleteFile(final String path) {
		// A null or nonexistent path counts as deleted (true), a directory gives false, and only a
		// regular file's delete result is returned.
		if (path == null) {
			return true;
		} else {
			File file = new File(path);
			if (file.isDirectory()) {
				return false;
			} else {
				if (file.isFile())
					return file.delete();
				else
					return true;
			}
		}
	}
	

	
	public final static void createDir(final String path, final boolean openRight, boolean clean) {
		if (path == null) {
			return;
		}
		boolean notExist = false;
		try {
			File f = new File(path);
			if (!f.isDirectory()) {
				// A plain file at the path is removed first so mkdirs can create the directory;
				// notExist is true only when mkdirs creates it, so chmod runs only for new
				// directories.
				f.delete();
				notExist = f.mkdirs();
			}else{
				if (clean) {
					deleteDirFiltered(f, null);
				}
			}
			//新建文件夹可读写
			if (notExist && openRight) {
				Runtime.getRuntime().exec("chmod 777 " + path);
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}
	
}
