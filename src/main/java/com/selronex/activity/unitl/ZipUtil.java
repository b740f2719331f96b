/*
 * Extracts a RAR archive with the junrar library, creating the target directory first so the
 * extraction has somewhere to write.
 */
package com.selronex.activity.unitl;

import com.github.junrar.Junrar;
import com.github.junrar.exception.RarException;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * 压缩包工具
 */
public class ZipUtil {

	/**
	 * 解压RAR压缩包到指定目录，目录不存在时新建；同名文件被覆盖
	 *
	 * @param archive 压缩包文件
	 * @param destDir 解压目录
	 * @return 解压出的文件
	 */
	public static List<File> unrar(File archive, String destDir) throws IOException, RarException {
		File dir = new File(destDir);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return Junrar.extract(archive, dir);
	}
}
