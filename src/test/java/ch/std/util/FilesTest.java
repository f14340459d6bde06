/*
 * Exercises FileUtil, URIUtil and PathUtil on files in a temporary folder, ZipFileUtil creation
 * and verification, and JARUtil on a jar built at run time. The zip check also reads a file
 * through a named pipe that delivers its bytes in chunks. isOpen reads /proc and the pipe is made
 * with mkfifo, so that test needs a Linux system.
 */
package ch.std.util;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.stream.Stream;
import java.util.zip.ZipException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class FilesTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Writes the content as UTF-8 into the temporary folder and returns the file.
	 */
	private File file(String name, String content) throws Exception {
		File file = new File(folder.getRoot(), name);
		Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	/** whether this process holds the file open */
	private static boolean isOpen(File file) throws Exception {
		// Each entry of /proc/self/fd is a symbolic link to something this process holds open, so
		// a link equal to the file's path means the file is open.
		try (Stream<Path> descriptors = Files.list(Paths.get("/proc/self/fd"))) {
			return descriptors.anyMatch(fd -> {
				try {
					return Files.readSymbolicLink(fd).equals(file.toPath());
				} catch (IOException gone) {
					return false;
				}
			});
		}
	}

	@Test
	public void pathsAreJoinedAndFilesCopiedArchivedAndDeleted() throws Exception {
		String sep = File.separator;
		// The expected value uses File.separator, so the leading slash of /target becomes the
		// platform's separator.
		assertEquals(sep + "target" + sep + "background" + sep + "background.svg", FileUtil.createPath("/target", "background", "background.svg"));
		assertEquals("file:/some/dir/pages", URIUtil.createPath("file:/some/dir", "/pages"));
		// The archive name puts the current date and time, with '-' in place of ':', between the
		// base name and the extension.
		assertTrue(FileUtil.getArchiveFile("app.log").matches("app\\.\\d{4}-\\d\\d-\\d\\dT\\d\\d-\\d\\d-\\d\\d\\.log"));

		File source = file("a.log", "content");
		String copy = new File(folder.getRoot(), "b.log").getPath();
		FileUtil.copyFile(source.getPath(), copy);
		assertTrue(FileUtil.existsAndIsFile(copy));
		// A missing file gives false rather than an error.
		assertFalse(FileUtil.existsAndIsOlderThanDays(new File(folder.getRoot(), "missing.log").getPath(), 1));
		try {
			// Renaming from a missing source throws IOException, and the existing target must
			// stay, as the next line checks.
			FileUtil.renameFile(new File(folder.getRoot(), "missing.log").getPath(), copy);
			fail("there is no file to rename");
		} catch (IOException expected) {
		}
		assertTrue(FileUtil.existsAndIsFile(copy));
		file("keep.txt", "kept");

		// the glob is matched against the whole path
		PathUtil.deleteFiles(folder.getRoot().toPath(), "**/*.log");
		assertTrue(FileUtil.notExists(copy));
		String kept = new File(folder.getRoot(), "keep.txt").getPath();
		assertTrue(FileUtil.exists(kept));
		// deleteAllFiles removes the remaining file as well.
		PathUtil.deleteAllFiles(folder.getRoot().toPath());
		assertTrue(FileUtil.notExists(kept));
	}

	@Test
	public void aZipIsVerifiedAgainstItsFilesAlsoWhenAFileArrivesInShortReads() throws Exception {
		// 3000 'z' characters, a multiple of the writer's 500-character chunks, so substring never
		// runs past the end.
		String content = new String(new char[3000]).replace('\0', 'z');
		File data = file("data.txt", content);
		File notes = file("notes.txt", "notes");
		ZipFileUtil zip = new ZipFileUtil(new File(folder.getRoot(), "all.zip"));
		zip.create(false);
		zip.zipFile(data, "data");
		zip.zipFile(notes, "notes");
		zip.close();
		zip.verify(Arrays.asList(data, notes));
		// After close and verify, no descriptor to the archive is left open.
		assertFalse(isOpen(new File(folder.getRoot(), "all.zip")));

		// The pipe has the same name as the first file, so verify finds its entry. The pipe
		// delivers the content in 500-byte pieces 20 ms apart, so single reads come back short.
		File pipe = new File(folder.newFolder("pipe"), "data.txt");
		// mkfifo exits with 0 when the pipe was created.
		assertEquals(0, new ProcessBuilder("mkfifo", pipe.getPath()).start().waitFor());
		Thread writer = new Thread(() -> {
			try (OutputStream out = new FileOutputStream(pipe)) {
				for (int i = 0; i < content.length(); i += 500) {
					out.write(content.substring(i, i + 500).getBytes(StandardCharsets.UTF_8));
					out.flush();
					Thread.sleep(20);
				}
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		writer.start();
		// verify blocks on the pipe until the writer finishes and must still match all 3000 bytes.
		zip.verify(Arrays.asList(pipe));
		writer.join();

		// After zipping, notes.txt no longer matches its entry, so verify throws ZipException.
		Files.write(notes.toPath(), "changed".getBytes(StandardCharsets.UTF_8));
		try {
			zip.verify(Arrays.asList(data, notes));
			fail("a changed file does not match its entry");
		} catch (ZipException expected) {
		}
	}

	@Test
	public void aJarsManifestAndTimeAreRead() throws Exception {
		Manifest manifest = new Manifest();
		manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		manifest.getMainAttributes().put(Attributes.Name.IMPLEMENTATION_VERSION, "9.9");
		File jar = new File(folder.getRoot(), "probe.jar");
		// The jar holds a copy of Nullable's class bytes and a manifest with
		// Implementation-Version 9.9.
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar), manifest);
				InputStream in = Nullable.class.getResourceAsStream("Nullable.class")) {
			out.putNextEntry(new JarEntry("ch/std/util/Nullable.class"));
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			in.transferTo(bytes);
			out.write(bytes.toByteArray());
		}
		// A loader with a null parent can't reach the test class path, so Nullable is defined anew
		// from the jar; false skips initialization.
		Class<?> probe = Class.forName("ch.std.util.Nullable", false, new URLClassLoader(new URL[]{jar.toURI().toURL()}, null));

		assertEquals("9.9", JARUtil.getJarManifestValue(probe, "Implementation-Version"));
		assertTrue(JARUtil.getJarTime(probe).matches("\\d+\\.\\d+\\.\\d{4} \\d+:\\d\\d:\\d\\d"));
		// A different Class object shows that the class came from the jar and not from the test's
		// own loader.
		assertFalse(probe == Nullable.class);
	}
}
