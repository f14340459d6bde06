/*
 * Finds the jar a class was loaded from by reading the text of its class resource URL, then reads
 * that jar's manifest: its main attributes or the time stamp of its manifest entry. A class loaded
 * from a directory gives null or a fixed text instead.
 */
package ch.std.util;

import java.io.File;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;

public class JARUtil {
	
	public static Manifest getJarManifest(Class<?> cls) {
		try {
			// For a class in a jar the file part reads like
			// file:/lib/app.jar!/ch/std/util/X.class, while a class from a directory gives a plain
			// path beginning with a slash.
			String classUrl = cls.getResource(cls.getSimpleName()+".class").getFile();
			if(classUrl.startsWith("/")) {
				return null; // folder
			}
			// Cutting at the last '!' leaves file:/lib/app.jar, a URI the File constructor
			// accepts.
			File jarFile = new File(new URI(classUrl.substring(0,classUrl.lastIndexOf('!'))));
			try (JarFile file = new JarFile(jarFile)) {
				return file.getManifest();
			}
		} catch (Exception e ) {
			// Any failure, a missing class resource included, is printed and mapped to null, the
			// same result a directory class gets.
			e.printStackTrace();
			return null;
		}
	}
	
	public static String getJarManifestValue(Class<?> cls, String key) {
		Manifest manifest = getJarManifest(cls);
		if(manifest == null) {
			return null;
		}
		Attributes attributes = manifest.getMainAttributes();
		if(attributes == null) {
			return null;
		}
		return attributes.getValue(key);
	}
	
	public static String getJarTime(Class<?> cls) {
		try {
			String classUrl = cls.getResource(cls.getSimpleName()+".class").getFile();
			if(classUrl.startsWith("/")) {
				return " no jar time ";
			}
			File jarFile = new File(new URI(classUrl.substring(0,classUrl.lastIndexOf('!'))));
			
			try (JarFile file = new JarFile(jarFile)) {
				ZipEntry entry = file.getEntry("META-INF/MANIFEST.MF");
				// Day.month.year with a 24-hour clock, taken from the manifest entry's time.
				return new SimpleDateFormat("d.M.yyyy H:mm:ss").format(entry.getTime());
			}
		} catch (Exception e ) {
			e.printStackTrace();
			// On failure the exception's message is returned in place of a time.
			return e.getMessage();
		}
	}
}
