package ch.std.util;

/**
 * This class provides functionality to combine URLs and paths or to parse them
 * 
 */
public class URIUtil {

	/**
	 * creates a single path out of a baseUrl or basePath and subdirectory (or file) <br>
	 * Examples: <br>
	 * baseUrl = c:/temp, subDirPath = /pages ---- returns c:/temp/pages <br>
	 * baseUrl = file:/some/path/dir, subDirPath = pages --- returns file:/some/path/dir/pages <br>
	 * 
	 * @param baseUrl
	 * @param subDirPath
	 * @return String containing the complete path
	 */
	public static String createPath(String baseUrl, String subDirPath) {
		if (baseUrl == null || subDirPath == null) {
			return null;
		}
		// Only one leading slash of subDirPath is removed, so "//pages" still joins with a slash
		// of its own.
		String result = StringUtil.appendIfNotEndsWith(baseUrl, "/");
		if (subDirPath.startsWith("/")) {
			subDirPath = subDirPath.substring(1);
		}
		return result + subDirPath;
	}
}
