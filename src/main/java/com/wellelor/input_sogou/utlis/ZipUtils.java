/*
 * Extracts ZIP archives and writes them. unzip reads entries in order, skips any whose canonical
 * path falls outside the target directory and copies each file entry's bytes. zipFiles and
 * zipFolder both pass each input to addFileToZip, which recurses through directories and names
 * entries relative to the input's parent directory. unzip and zipFiles report failure as false,
 * while zipFolder lets the exception propagate.
 */
package com.wellelor.input_sogou.utlis;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipUtils {

	public static boolean unzip(String zipFileName, String extPlace) {
		try (ZipInputStream inZip = new ZipInputStream(new FileInputStream(zipFileName))) {
			// 解压目录的规范路径，用于跳过会写到目录之外的条目
			String destPath = new File(extPlace).getCanonicalPath() + File.separator;
			ZipEntry zipEntry;
			String szName = "";
			while ((zipEntry = inZip.getNextEntry()) != null) {
				szName = zipEntry.getName();
				if (zipEntry.isDirectory()) {
                    // A directory entry's name ends in a slash, which is dropped before the path
                    // is built.
                    szName = szName.substring(0, szName.length() - 1);
                    File folder = new File(extPlace + File.separator + szName);
                    // The separator is appended so that an entry naming the target directory
                    // itself still passes, while a sibling folder whose name merely starts with
                    // the target's name does not.
                    if (!(folder.getCanonicalPath() + File.separator).startsWith(destPath)) {
                        continue;
                    }
                    folder.mkdirs();
                } else {
					File file = new File(extPlace + File.separator + szName);
					if (!file.getCanonicalPath().startsWith(destPath)) {
						continue;
					}
					// Parent folders are created because a file entry can arrive before, or
					// without, its directory entry; an existing file is overwritten.
					if (!file.exists()) {
						file.getParentFile().mkdirs();
						file.createNewFile();
					}
					try (FileOutputStream out = new FileOutputStream(file)) {
					int len;
					byte[] buffer = new byte[1024];
					// inZip.read returns -1 at the end of the current entry, not of the whole
					// archive, so this loop copies exactly one entry.
					while ((len = inZip.read(buffer)) != -1) {
						out.write(buffer, 0, len);
						out.flush();
					}
					out.close();
					}
				}
			}
			inZip.close();
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	public static boolean zipFiles(String zipFileName, String... inputFileName) {
		if (inputFileName.length <= 0) {
			return false;
		}
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(
					zipFileName))) {
			for (int i = 0; i < inputFileName.length; i++) {
                File f = new File(inputFileName[i]);
                // Each input is added under its own name with its parent as root. Two inputs with
                // the same name therefore clash, and the duplicate-entry exception from
                // ZipOutputStream makes the call return false.
                addFileToZip(f.getParent() + File.separator, f.getName(), out);
			}
			out.finish();
			out.close();
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	public static void zipFolder(String srcFolder, String desFolder) throws Exception {
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(
				desFolder))) {
        File folder = new File(srcFolder);
        addFileToZip(folder.getParent() + File.separator, folder.getName(), out);
		out.finish();
		out.close();
		}
    }

    /**
     * rootPath must end with a separator, because it is joined to srcFolder by plain
     * concatenation. Example: zipFolder("/a/b", out) adds /a/b/c.txt under the entry name
     * "b/c.txt".
     */
    public static void addFileToZip(String rootPath, String srcFolder, ZipOutputStream zipOutputSteam) throws Exception {
		if (zipOutputSteam == null)
			return;
        File f = new File(rootPath + srcFolder);
		if (f.isFile()) {
			ZipEntry ze = new ZipEntry(srcFolder);
			try (FileInputStream in = new FileInputStream(f)) {
			zipOutputSteam.putNextEntry(ze);
			int len;
			byte[] buffer = new byte[100000];
			while ((len = in.read(buffer)) != -1) {
				zipOutputSteam.write(buffer, 0, len);
			}
			in.close();
			}
			zipOutputSteam.closeEntry();
		} else {
			String fileList[] = f.list();
            // An empty directory still gets its own entry, named with a trailing separator, so it
            // is recreated on extraction.
            if (fileList.length <= 0) {
                ZipEntry ze = new ZipEntry(srcFolder + File.separator);
				zipOutputSteam.putNextEntry(ze);
				zipOutputSteam.closeEntry();
			}
			for (int i = 0; i < fileList.length; i++) {
				addFileToZip(rootPath, srcFolder + File.separator + fileList[i],	zipOutputSteam);
			}
		}
    }

}
