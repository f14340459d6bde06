package ch.std.util;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Calendar;
import java.util.Date;

/**
 * FileUtil class. Provides various methods for easy file processing.
 */
public final class FileUtil
{
	/** no instances of this static utility class
	 *
	 */
	private FileUtil()
	{
		super();
	}

	/**
	 * Check if file/directory exists.
	 *
	 * @param filename file/directory name to check
	 * @return true if exists, otherwise false
	 */
	public static boolean exists(String filename)
	{
		return new File(filename).exists();
	}
	/**
	 * @param filename
	 * @return true if filename exists and is a File
	 */
	public static boolean existsAndIsFile(String filename)
	{
	    File f = new File(filename);
		return( f.exists() && f.isFile() );
	}
    /**
     * @param filename
     * @param days
     * @return true if filename was modified more than the given days before now
     */
    public static boolean existsAndIsOlderThanDays(String filename, int days)
    {
        // A negative day count returns false without touching the file.
        if( days < 0 ) return false; //you pass no future dates
        File f = new File(filename);
        // A missing file reports lastModified 0 (the epoch), which lies before any cutoff, so it
        // is checked to exist as well and gives false.
        Date modifiedDate = FileUtil.getModifiedDateTime(f);
		// With days 0 the cutoff is now, so any file modified before this moment counts.
		return f.exists() && modifiedDate.before( DateUtil.shiftDateByDays(DateUtil.getCurrentTime(), -days) );
    }
	/**
	 * @return true if the file was last modified on the same day as the given date
	 */
	public static boolean belongsToDate(File f, Date theDate) {
        // A missing file yields 0, the epoch, which matches only a date on that day.
        long lastModifiedAsLong = f.lastModified();
        Date aDate= new Date(lastModifiedAsLong);
        if(DateUtil.isSameDay(aDate,theDate))
        	return true;
		return false;
	}
	/**
	 * Check if file/directory don't exists.
	 *
	 * @param filename file/directory name to check
	 * @return true if NOT exists, otherwise false
	 */
	public static boolean notExists(String filename)
	{
		return !exists(filename);
	}
	/**
	 * @param f
	 * @return the last modified date of the file without time
	 */
	public static Date getModifiedDate(File f)
	{
	    // Returns the time that the file was last modified, measured
	    // in milliseconds since January 1, 1970. A value of 0 is
	    // returned if the file does not exist.
	    
	    long lastModifiedAsLong = f.lastModified();
	    Calendar cLastMod = Calendar.getInstance();
	    cLastMod.setTimeInMillis(lastModifiedAsLong);
	    
	    // Erase time portion of the date for the pure date
	    cLastMod.set( Calendar.HOUR_OF_DAY, 0 );
	    cLastMod.set( Calendar.MINUTE, 0 );
	    cLastMod.set( Calendar.SECOND, 0 );
	    cLastMod.set( Calendar.MILLISECOND, 0 );
	    return cLastMod.getTime();
	}
    /**
     * @param f
     * @return the last modified date and time of the file
     */
    public static Date getModifiedDateTime(File f)
    {
        // Returns the time that the file was last modified, measured
        // in milliseconds since January 1, 1970. A value of 0 is
        // returned if the file does not exist.
        
        long lastModifiedAsLong = f.lastModified();
        Calendar cLastMod = Calendar.getInstance();
        cLastMod.setTimeInMillis(lastModifiedAsLong);

        return cLastMod.getTime();
    }
	/** copies the source file to the target, replacing an existing target
	 *
	 * @param source
	 * @param target
	 * @throws IOException
	 */
	public static void copyFile(String source, String target) throws IOException
	{
		copyFile(new File(source), new File(target));
	}
	/**
	 * @param source
	 * @param target
	 */
	public static void copyFile(File source, File target) throws IOException
	{
		// An existing target is overwritten; a missing source raises NoSuchFileException.
		Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING );
	}
	/**
	 * @param source
	 * @param target
	 */
	public static void moveFile(String source, String target) throws IOException
	{
 			moveFile(new File(source), new File(target));
	}
	/**
	 * @param source
	 * @param target
	 * @throws IOException
	 */
	public static void moveFile(File source, File target) throws IOException
	{
		Files.move(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING );
	}
	/**
	 *
	 * @param srcName
	 * @param dstName
	 * @throws IOException when the file cannot be moved; the source then stays
	 */
	public static void renameFile(String srcName, String dstName) throws IOException
	{
		File src = new File(srcName);
		File dst = new File(dstName);
		// Replaces an existing target, also across file systems, and reports a failure.
		Files.move(src.toPath(), dst.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	/**
	 * Deletes file. We assume the filename can be deleted.
	 * Use {@link #exists(String)} to check first if a filename can actually be deleted.
	 *
	 * @param fileName
	 */
	public static void deleteFile(String fileName)
	{
		File f = new File(fileName);
		// The result is not checked, so deleting a missing file passes silently.
		f.delete();
	}

	/** creates a filepath like
	 *  Unix: /target/background/background.svg
	 *  Windows: C:\target\background\background.svg
	 * @param base
	 * @param elements
	 * @return the full path
	 */
	public static String createPath( String base, String ... elements )
	{
		String sFull = StringUtil.appendIfNotEndsWith( base, File.separator );

		for( String sPart : elements )
		{
			// Each part is trimmed and then followed by a separator.
			sPart = sFull + sPart.trim();
			sFull = StringUtil.appendIfNotEndsWith( sPart, File.separator );
		}

		// The separator after the last part is dropped again.
		if( elements.length > 0 )
			sFull = sFull.substring( 0, sFull.length() - File.separator.length() );

		// Collapses doubled slashes and backslashes and turns both into File.separator, so
		// "a\\b//c" ends up as a/b/c on Unix. This is a single pass, so "///" still leaves "//".
		return sFull.replace( "\\\\", "\\" ).replace( "//", "/" ).replace( "\\", File.separator ).replace( "/", File.separator ); //fix file separator
	} // createPath

	/** builds a archive file name to the given file
	 * @param filename
	 * @return the archive filename like filename.2014-02-02T01-53-45.log
	 */
	public static String getArchiveFile( String filename )
	{
		// "app.log" gives suffix "log" and "app.<timestamp>.log". With no dot after the first
		// character the suffix is empty, so "app" becomes "app<timestamp>." with no dot before the
		// timestamp.
		int nDotIdx = filename.lastIndexOf( '.' );
		String suffix = nDotIdx > 0 ? filename.substring( nDotIdx+1 ) : ""; //without dot
		filename = filename.substring( 0, filename.length() -suffix.length() );  //without suffix
		filename += DateUtil.getCurrentDateTimeAsStringXML( '-' ) +'.' +suffix;
		return filename;
	}

	/** FilenameFilter to list all Logfiles in a directory
	 * <code>
	 * FilenameFilter filter = new LogFilenameFilter();
           File dir = new File( directory );
     String[] children = dir.list(filter);
	 * </code>
	 */
	public static class LogFilenameFilter implements FilenameFilter
	{
	    /** filters only files with the suffix .log
        * @param dir
        * @param name
        */
	    @Override
	    public boolean accept( File dir, String name)
	    {
            // The match is case-sensitive, so "x.LOG" is not accepted.
            if( name.endsWith(".log") )
            {
               return true;
            }
            return false;
        }
	}

	/** FilenameFilter to list all zip files in a directory
	 * <code>
	 * FilenameFilter filter = new ZipFilenameFilter();
           File dir = new File( directory );
     String[] children = dir.list(filter);
	 * </code>
	 */
	public static class ZipFilenameFilter implements FilenameFilter
	{
        /** filters only files with the suffix .zip
        * @param dir
        * @param name
        */
	    @Override
	    public boolean accept( File dir, String name)
	    {
            // The match is case-sensitive, so "x.ZIP" is not accepted.
            if( name.endsWith(".zip") )
            {
               return true;
            }
            return false;
        }
	}
}
