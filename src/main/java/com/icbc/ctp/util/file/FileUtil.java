package com.icbc.ctp.util.file;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * File system helpers.
 */
public final class FileUtil {

	private static final FileUtil INSTANCE = new FileUtil();

	private FileUtil() {
	}

	public static FileUtil getInstance() {
		return INSTANCE;
	}

	/**
	 * The files under the directory whose names end with one of the endings (e.g. "modules.xml",
	 * "Mapper.xml", "xml"), sorted by path; never null (a missing directory gives none).
	 * 
	 * @param recursive whether subdirectories are searched too
	 */
	public File[] listFileByExt(File dir, List<String> endings, boolean recursive) {
		return listFileByExt(dir, endings, recursive, null);
	}

	/**
	 * As {@link #listFileByExt(File, List, boolean)}, leaving out the files and directories named
	 * in the ignore list: an entry matches a path equal to it or ending with "/" + entry (so an
	 * absolute path, a path relative to the searched directory or a bare name), with '\' read as '/'.
	 */
	public File[] listFileByExt(File dir, List<String> endings, boolean recursive, List<String> ignore) {
		List<File> found = new ArrayList<File>();
		if (dir != null && dir.isDirectory() && endings != null) {
			collect(dir, endings, recursive, normalize(ignore), found);
		}
		Collections.sort(found);
		return found.toArray(new File[found.size()]);
	}

	private void collect(File dir, List<String> endings, boolean recursive, List<String> ignore, List<File> found) {
		File[] children = dir.listFiles();
		if (children == null) {
			return;
		}
		Arrays.sort(children);
		for (File child : children) {
			if (isIgnored(child, ignore)) {
				continue;
			}
			if (child.isDirectory()) {
				if (recursive) {
					collect(child, endings, recursive, ignore, found);
				}
			} else if (child.isFile()) {
				for (String ending : endings) {
					if (ending != null && child.getName().endsWith(ending)) {
						found.add(child);
						break;
					}
				}
			}
		}
	}

	private static List<String> normalize(List<String> ignore) {
		List<String> result = new ArrayList<String>();
		if (ignore != null) {
			for (String entry : ignore) {
				if (entry == null) {
					continue;
				}
				String path = entry.trim().replace('\\', '/');
				while (path.endsWith("/") && path.length() > 1) {
					path = path.substring(0, path.length() - 1);
				}
				if (path.length() > 0) {
					result.add(path);
				}
			}
		}
		return result;
	}

	private static boolean isIgnored(File file, List<String> ignore) {
		if (ignore.isEmpty()) {
			return false;
		}
		String path = file.getAbsolutePath().replace('\\', '/');
		for (String entry : ignore) {
			if (path.equals(entry) || path.endsWith("/" + entry)) {
				return true;
			}
		}
		return false;
	}
}
