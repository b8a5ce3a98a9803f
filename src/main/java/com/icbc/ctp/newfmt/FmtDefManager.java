/*
 * Keeps one shared registry of named format definitions. It fills the registry by scanning a
 * folder tree for XML files whose name equals fileName (fmtdef.xml by default) and merging the
 * nodes FmtReader parses from each one. Because init resolves rootPath, setRootPath and
 * setFileName must be called before init. getDef then returns a copy of a stored definition, so
 * changes to the copy's children and attributes do not reach the registry.
 */
package com.icbc.ctp.newfmt;

import com.icbc.ctp.newfmt.definition.Node;
import com.icbc.ctp.newfmt.reader.FmtReader;
import com.icbc.ctp.framework.runtime.ApplicationContext;
import com.icbc.ctp.util.file.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FmtDefManager {

	private static FmtDefManager INSTANCE = new FmtDefManager();
	private String rootPath;

	public static FmtDefManager get() {
		return INSTANCE;
	}

	private FmtDefManager() {
	}

	private FmtReader reader = new FmtReader();
	private String fileName = "fmtdef.xml";
	public Map<String, Node> defs = new HashMap<String, Node>();

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	/**
	 * An unknown name makes the map lookup return null, so this throws NullPointerException;
	 * UnFormat turns that into a runtime exception naming the id.
	 */
	public Node getDef(String name) {
		return defs.get(name).cloneObject();
	}

	public void setDefs(Map<String, Node> defs) {
		this.defs = defs;
	}

	public String getRootPath() {
		return rootPath;
	}

	public void setRootPath(String rootPath) {
		this.rootPath = rootPath;
	}

	/**
	 * Any failure is printed and swallowed, and defs keeps what it held before. This includes a
	 * null rootPath reaching new File in the scan.
	 */
	public void init() {
		try {
			// A relative rootPath names a folder below the contributions folder.
			String path = rootPath;
			if (path != null && !new File(path).isAbsolute()) {
				path = new File(ApplicationContext.getInstance().getContributionsPath(), path).getPath();
			}
			// putAll merges the new definitions into defs: names already loaded stay unless a
			// scanned file defines the same name, which then replaces them.
			defs.putAll(getDefsAutoScan(path));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public Map<String, Node> getDefsAutoScan(String path) throws Exception {
		ArrayList<String> exts = new ArrayList<String>();
		exts.add("xml");
		File dir = new File(path);
		File[] files = FileUtil.getInstance().listFileByExt(dir, exts, true);
		Map<String, Node> defs = new HashMap<String, Node>();
		for (File f : files) {
			// Only files with exactly this name are read; when two of them define the same name,
			// the one read later wins.
			if (f.getName().equals(fileName)) {
				defs.putAll(reader.getNode(f.getAbsolutePath()));
			}
		}

		return defs;
	}

	/**
	 * Runs the same scan but also passes sayno to the FileUtil listing.
	 */
	public Map<String, Node> getDefsAutoScan(String path, List<String> sayno)
			throws Exception {
		ArrayList<String> exts = new ArrayList<String>();
		exts.add("xml");
		File dir = new File(path);
		File[] files = FileUtil.getInstance().listFileByExt(dir, exts, true,
				sayno);
		Map<String, Node> defs = new HashMap<String, Node>();
		for (File f : files) {
			if (f.getName().equals(fileName)) {
				defs.putAll(reader.getNode(f.getAbsolutePath()));
			}
		}

		return defs;
	}

}
