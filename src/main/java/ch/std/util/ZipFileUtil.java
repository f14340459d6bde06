/*
 * Writes files into a zip archive one entry at a time and then checks the archive against the
 * original files. A caller first calls create to open the output streams, then zipFile once per
 * source file, then close to finish the archive; create must run before zipFile. verify opens the
 * finished archive on its own with ZipFile. It reads each entry alongside its source file in 64
 * KiB chunks, and uses the private read helper to even out short reads before comparing bytes.
 */
package ch.std.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class ZipFileUtil {

	private OutputStream os = null;
	private ZipOutputStream zos = null;
	private File zipFile;

	public ZipFileUtil(File zipFile) {
		super();
		this.zipFile = zipFile;
		os = null;
		zos = null;
	}
	
	/**
	 * append is passed to FileOutputStream, so true writes after the existing bytes of the file
	 * instead of replacing them.
	 */
	public void create(boolean append) throws IOException {
		os = new FileOutputStream(zipFile, append);
		zos = new ZipOutputStream(os);
	}
	
	public void zipFile(File sourceFile, String comment) throws IOException {
		
		// The entry takes only the simple name of the source file, so directory parts are dropped.
		// Two sources with the same name in one archive make putNextEntry throw a ZipException.
		ZipEntry zipEntry = new ZipEntry(sourceFile.getName());
		zipEntry.setComment(comment);
		zos.putNextEntry(zipEntry);
		InputStream is = new FileInputStream(sourceFile);
		try {
			byte[] data = new byte[65536];
			while (true) {
				// read returns -1 at end of file; any other count, including a short read, is
				// written as it stands.
				int contentSize = is.read(data);
				if (contentSize < 0) {
					break;
				}
				zos.write(data, 0, contentSize);
			}
			zos.flush();
		}
		finally {
			try {
				// Close errors are swallowed, so they cannot hide an exception thrown by the copy
				// loop.
				is.close();
			}
			catch (Exception e) {
			}
		}
		zos.flush();
		// Finishing the entry here lets the next zipFile call start a new one.
		zos.closeEntry();
	}
	
	/**
	 * Compares the content of each file with its entry in the zip file.
	 */
	public void verify(List<File> orderedFileList) throws Exception {
		
		// Entries are looked up by simple file name, matching the names zipFile gives them.
		// The zip file is closed again, whether the files match or not.
		try (ZipFile zf = new ZipFile(zipFile)) {
			// Each file is compared with the entry holding its simple name; the list order only
			// sets the order of the checks.
			for (File file : orderedFileList) {
				ZipEntry ze = zf.getEntry(file.getName());
				InputStream zis = null;
				InputStream fis = null;
				try {
					zis = zf.getInputStream(ze);
					fis = new FileInputStream(file);
					byte[] dataZip = new byte[65536];
					byte[] dataFile = new byte[65536];
					while(true) {
						int readPosZip = zis.read(dataZip);
						int readPosFile = fis.read(dataFile);
						if (readPosZip < 0 && readPosFile < 0) {
							break;
						}
						// The two streams can return different counts for the same data, so the
						// shorter buffer is topped up to the longer count before comparing.
						// Example: the zip gives 1000 bytes and the file gives 65536, so read
						// fills dataZip from index 1000 towards 65536.
						int readPos = 0;
						if (readPosZip < readPosFile) {
							readPos = read(zis, dataZip, readPosZip, readPosFile);
						}
						else if (readPosFile < readPosZip) {
							readPosFile = read(fis, dataFile, readPosFile, readPosZip);
							readPos = readPosZip;
						}
						else {
							readPos = readPosZip;
						}
						// A count that is still unequal after topping up means one stream ended
						// first, so the contents differ in length.
						if (readPos != readPosFile) {
							throw new ZipException("zip file " + zipFile + " is not valid");
						}
						// Only the first readPos bytes of each buffer hold data from this round.
						for (int i = 0; i < readPos; i++) {
							if (dataZip[i] != dataFile[i]) {
								throw new ZipException("zip file " + zipFile + " is not valid");
							}
						}
					}
				}
				finally {
					// Both streams are closed for each file before the next file is checked.
					if (fis != null) {
						fis.close();
					}
					if (zis != null) {
						zis.close();
					}
				}
			}
		}
	}
	
	/**
	 * Reads further into data from position start until length bytes are filled or the stream ends.
	 * 
	 * @return the number of bytes filled
	 */
	private int read(InputStream is, byte[] data, int start, int length) throws  IOException {
		// offset and start advance together, so each is.read call goes on where the last one
		// stopped and asks only for the bytes still missing. Example: start 1000 and length 65536
		// ask for 64536 bytes at index 1000.
		int offset = start;
		while (true) {
			int readSize = is.read(data, offset, length - start);
			if (readSize < 0) {
				break;
			}
			start += readSize;
			offset += readSize;
			if (start == length) {
				break;
			}
		}
		// Equals length when the buffer was filled, or less when the stream ended first.
		return start;
	}
	
	public void close() throws IOException {
		// Closing zos writes the end of the archive; os is closed after it.
		if (zos != null) {
			zos.close();
		}
		if (os != null) {
			os.close();
		}
	}
}
