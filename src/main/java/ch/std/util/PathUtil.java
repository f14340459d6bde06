/*
 * Deletes files lying directly inside one directory, either all of them or those matching a glob.
 * A tree walk enters only the starting directory, so subdirectories, their contents and the
 * directory itself stay in place.
 */
package ch.std.util;

import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.PathMatcher;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;

public final class PathUtil {
	
	private PathUtil() {
	}

	public static void deleteFiles(final Path path, String glob) throws IOException {
		final PathMatcher matcher = FileSystems.getDefault().getPathMatcher("glob:" + glob);

		Files.walkFileTree(path, new SimpleFileVisitor<Path>() {
			@Override
			public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) throws IOException {
				if (dir.equals(path)) {
					return FileVisitResult.CONTINUE;
				}
				return FileVisitResult.SKIP_SUBTREE;
			}

			@Override
			public FileVisitResult visitFile(Path f, BasicFileAttributes attrs) throws IOException {
				// A symbolic link to a directory arrives here as a file; isDirectory follows the
				// link, and SKIP_SUBTREE returned from visitFile acts like CONTINUE, so the link
				// is kept.
				if(f.toFile().isDirectory()) {
					return FileVisitResult.SKIP_SUBTREE;
				}
				// The glob is matched against the whole walked path, not the bare file name, so it
				// must cover the directory part too, e.g. **.log rather than *.log.
				if (matcher.matches(f)) {
					Files.delete(f);
				}
				return FileVisitResult.CONTINUE;
			}
		});
	}

	public static void deleteAllFiles(final Path path) throws IOException {
		Files.walkFileTree(path, new SimpleFileVisitor<Path>() {
			@Override
			public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) throws IOException {
				if (dir.equals(path)) {
					return FileVisitResult.CONTINUE;
				}
				return FileVisitResult.SKIP_SUBTREE;
			}

			@Override
			public FileVisitResult visitFile(Path f, BasicFileAttributes attrs) throws IOException {
				Files.delete(f);
				return FileVisitResult.CONTINUE;
			}
		});
	}
}
