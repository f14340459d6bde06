package ch.std.logger;

import java.io.File;
import java.io.IOException;

public class SplitLogger extends SimpleLogger implements Splitable {

	protected long maxLogSize;

	/**
	 * index of the next split file; it is reset when the day changes
	 */
	protected int lastIndex = 1;

	public SplitLogger(String logPath, String fileName, long maxLogSize)
			throws Exception {
		super(logPath, fileName);
		this.maxLogSize = maxLogSize;
	}

	public long getMaxLogSize() {
		return maxLogSize;
	}

	public void setMaxLogSize(long maxLogSize) {
		this.maxLogSize = maxLogSize;
	}

	public void checkSplit() throws IOException {

		// Splits only when the file is strictly larger than maxLogSize.
		if (this.logFile.length() > maxLogSize) {
			splitLogFile();
		}

	}

	protected void splitLogFile() throws IOException {

		// The file is closed before the rename and reopened afterwards.
		close();
		// get name for splitting
		String baseFileName = this.logFile.getPath();
		String nextFileName;
		// Skips indexes whose file already exists; the loop bound limits the search.
		for (int i = lastIndex; i < 100; i++) {
			// Only the last ".log" of the path takes the index, for example "log.error.log" becomes
			// "log.error.1.log".
			nextFileName = baseFileName.replaceFirst("(.*)\\.log", "$1." + lastIndex
					+ ".log");
			File f = new File(nextFileName);
			if (!f.exists()) {
				this.logFile.renameTo(f);
				break;
			} else
				lastIndex++;
		}
		// Moves past the index just used, so the next split tries the following number first.
		lastIndex++;
		open();
	}

	protected void dayDidChange() throws IOException {
		// Numbering starts over at 1 on a new day.
		lastIndex = 1;
		super.dayDidChange();
	}
}
