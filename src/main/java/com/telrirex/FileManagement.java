/*
 * Static helpers that read and write text files, either under fixed external-storage paths or in
 * the app's private storage through a Context. Failures are reported as toasts through
 * TimeLapseToTheMax.toastLong, and the methods return false, null or "" instead of throwing.
 * writeToSDFile is the main write path: it deletes any old file, makes the folder, creates the
 * file and then appends the data, so each call replaces the content. The readers load a whole file
 * into one buffer sized by available().
 */
package com.telrirex;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * Static file helpers. Most paths are built from the fixed prefix "/sdcard/TelriRex/" plus
 * path and filename. getDirectoryList and getDownloadedFile resolve from
 * Environment.getExternalStorageDirectory() instead.
 */
public class FileManagement 
{
	private static final String TAG = "FileManagement";
	private static final boolean D = true;

	private static void log(String msg)
	{
	}
	
	/**
	 * The result reflects only whether an exception was thrown, not the return value of mkdirs.
	 */
	public static boolean createSDFolder(String newdir)
	{
		boolean result = true;
		try
		{
			File newFolder = new File(newdir);
			newFolder.mkdirs();    
		}
		catch (Exception e)
		{
			TimeLapseToTheMax.toastLong("Could not create folder " + newdir);
			result = false;
		}
		return (result);
	}
	
	/**
	 * A missing file gives a toast and false; an existing file returns true whatever File.delete
	 * reports.
	 */
	public static boolean deleteSDFile(String path, String filename)
	{
		boolean result = false;
		String pathPlusFileName = "/sdcard/TelriRex/" + path + "/" + filename;

		File file = new File(pathPlusFileName);

		if (!file.exists())
		{
			TimeLapseToTheMax.toastLong("File doesn't exist: " + pathPlusFileName);
		}
		else
		{
			result = true;
		}
		if (result)
		{
			file.delete();
		}
		return result;
	}

	public static void deleteSDDirectoryTree(String path)
	{
		File dir = new File("/sdcard/TelriRex/" + path);
		deleteTree(dir);
	}
	
	/**
	 * Depth first: children are removed before their folder, since File.delete removes a directory
	 * only when it is empty.
	 */
	private static void deleteTree(File currdir)
	{
		if (!currdir.isDirectory())
		{
			currdir.delete();
		}
		else
		{
			File[] files = currdir.listFiles();
			if (files.length == 0)
			{
				currdir.delete();
			}				
			else
			{
				for (File file : files)
				{
					deleteTree(file);
				}
				currdir.delete();
			}				
		}
	}
	
	public static boolean existsSDFile(String path, String filename)
	{
		String pathPlusFileName = "/sdcard/TelriRex/" + path + "/" + filename;
		File file = new File(pathPlusFileName);

		return file.exists();
	}

	/**
	 * With path "logs" and filename "a.txt", the target is /sdcard/TelriRex/logs/a.txt. Returns
	 * true only if the file was created and the data appended.
	 */
	public static boolean writeToSDFile(String path, String filename, String data)
	{
		boolean result = false;
		
		// Removing the old file first means the append at the end starts from an empty file, so
		// old content is replaced rather than extended.
		if (existsSDFile(path, filename))
		{
			deleteSDFile(path, filename);
		}

		String directoryPath = "/sdcard/TelriRex/" + path;
		File dir = new File(directoryPath);
		boolean exists = dir.exists();

		if (!exists)
		{
			exists = createSDFolder(directoryPath);
		}
		if (exists)
		{
			// The path exists but is a plain file, so nothing is written and the result stays
			// false.
			if (!dir.isDirectory())
			{
				TimeLapseToTheMax.toastLong(dir + " is not a folder");
			}
			else
			{
				String pathPlusFileName = dir + "/" + filename;
				if (createSDFile(pathPlusFileName))
				{
					result = appendToSDFile(pathPlusFileName, data);	
				}
			}
		}
		return result;

	}

	public static boolean createSDFile(String pathPlusFileName)
	{
		boolean result = true;
		try
		{
			File file = new File(pathPlusFileName);
			file.createNewFile();    
		}
		catch (Exception e)
		{
			TimeLapseToTheMax.toastLong("Could not create file: " + pathPlusFileName);
			result = false;
		}
		return (result);
	}

	/**
	 * Opens in append mode, so data is added after any existing bytes. The string is encoded with
	 * the platform default charset. Returns true only after the write, with the stream closed in
	 * the finally block.
	 */
	public static boolean appendToSDFile(String pathPlusFileName, String data)
	{
		boolean result = false;
		try
		{
			if (pathPlusFileName == null)
				TimeLapseToTheMax.toastLong("appendSD: fileName null ");
			else if (data == null)
				TimeLapseToTheMax.toastLong("appendSD: data null ");
			else
			{
				File output = new File(pathPlusFileName);
				if (output == null)
					TimeLapseToTheMax.toastLong("appendSD: output null ");
				else
				{
					FileOutputStream oStream = new FileOutputStream(output, true);
					if (oStream == null)
						TimeLapseToTheMax.toastLong("appendSD: oStream null ");
					else if (data.getBytes() == null)
						TimeLapseToTheMax.toastLong("appendSD: null data ");
					else
					{
						try { oStream.write(data.getBytes()); } finally { oStream.close(); }
						result = true;
					}
				}
			}
		}
		catch (Exception e)
		{
			TimeLapseToTheMax.toastLong("appendSD file error: " + pathPlusFileName + " = " +  e.toString());
		}
		return result;
	}
	
	/**
	 * Returns null for an empty file and "" if opening or reading throws. The buffer is sized by
	 * available() and filled with a single read.
	 */
	public static String readSDFile(String path, String filename)
	{
		String inString = "";
		try
		{
			String pathPlusFileName = "/sdcard/TelriRex/" + path + "/" + filename;
			File input = new File(pathPlusFileName);
			int size;

			FileInputStream iStream = new FileInputStream(input);
			try {
			size = iStream.available();
			if (size < 1)
			{
				iStream.close();
				inString = null;
			}
			else
			{
				byte[] buffer = new byte[size];
				iStream.read(buffer);
				iStream.close();
				inString = new String(buffer);
			}
			} finally { iStream.close(); }
		}
		catch (Exception e)
		{
			TimeLapseToTheMax.toastLong("readSDFile error: " + filename + " = " +  e.toString());
		}
		return inString;

	}

	/**
	 * Same read pattern as readSDFile, but from /sdcard/download/, and without a finally block.
	 */
	public static String readDownloadFile(String filename)
	{
		String inString = "";
		try
		{
			String pathPlusFileName = "/sdcard/download/" + filename;
			File input = new File(pathPlusFileName);
			int size;

			FileInputStream iStream = new FileInputStream(input);
			size = iStream.available();
			if (size < 1)
			{
				iStream.close();
				inString = null;
			}
			else
			{
				byte[] buffer = new byte[size];
				iStream.read(buffer);
				iStream.close();
				inString = new String(buffer);
			}
		}
		catch (Exception e)
		{
			TimeLapseToTheMax.toastLong("readDownloadFile error: " + filename + " = " +  e.toString());
		}
		return inString;

	}

	/**
	 * Two passes over the listing: the first counts the files ending in extension to size the
	 * array, the second fills it. With three .hex files and one .txt file, ".hex" gives length 3.
	 * A missing or unreadable folder gives an empty array.
	 */
	public static String[] getDirectoryList(String path, String extension)
	{
		File root = Environment.getExternalStorageDirectory();
		File dir = new File(root, path);
		int size = 0;
		String[] hexFiles = null;
		File[] files = dir.listFiles();
		if (files == null) return new String[0];

		for (File file : files)
		{
			if (file.isFile())
			{
				String filename = file.getName();
				if (filename.endsWith(extension))
				{
					size++;
				}
			}
		}
		hexFiles = new String[size];
		int next = 0;
		for (File file : files)
		{
			if (file.isFile())
			{
				String filename = file.getName();
				if (filename.endsWith(extension))
				{
					hexFiles[next++] = file.getName();
				}
			}
		}
		return hexFiles;
	}
	
	/**
	 * Looks for an exact name match in the download folder and returns that file's contents after
	 * a toast. "Not found" is returned when no file matches.
	 */
	public static String getDownloadedFile(String fileNameToFind)
	{
		File root = Environment.getExternalStorageDirectory();
		File dir = new File(root, "download");

		for (File file : dir.listFiles())
		{
			if (file.isFile())
			{
				String filename = file.getName();

				if (filename.equals(fileNameToFind))
				{
					TimeLapseToTheMax.toastLong("Found the file!  Click Upload now.");
					return readDownloadFile(filename);
				}
			}
		}
		return "Not found";
	}
    /**
     * MODE_APPEND adds to the end of the private file and creates it if it is absent.
     */
    public static boolean appendToFile(Context context, String fileName, String data)
    {
    	boolean result = false;
    	FileOutputStream output;
		try
		{
			output = context.openFileOutput(fileName, Context.MODE_APPEND );
	    	try { output.write(data.getBytes()); } finally { output.close(); }
	    	result = true;
		}
		catch (Exception e)
		{
			TimeLapseToTheMax.toastLong("Exception trying to create file: " + fileName + " = " +  e.toString());
		}
		return result;
    }

    /**
     * Returns null both for an empty file and when an exception occurs.
     */
    public static String readFile(Context context, String fileName)
    {
    	int size;
    	FileInputStream iStream;
    	String inString = null;
    	
    	try
		{
			iStream = context.openFileInput(fileName);
	    	size = iStream.available();
	    	if (size < 1)
	    	{
	    		iStream.close();
	    	}
	    	else
	    	{
	        	byte[] buffer = new byte[size];
	        	iStream.read(buffer);
	        	iStream.close();
	        	inString = new String(buffer);
	    	}
		}
		catch (Exception e)
		{
			TimeLapseToTheMax.toastLong("Exception trying to read file: " + fileName + " = " +  e.toString());
	    	inString = null;
		}
		return inString;
    }
    
    /**
     * MODE_PRIVATE truncates an existing file, so createFile followed by appendToFile leaves only
     * the new data.
     */
    public static boolean createFile(Context context, String fileName)
    {
    	boolean result = true;
		try
		{
			FileOutputStream output = context.openFileOutput(fileName, Context.MODE_PRIVATE);
	    	output.close();
		}
		catch (Exception e)
		{
			TimeLapseToTheMax.toastLong("Exception trying to create file: " + fileName + " = " +  e.toString());
			result = false;
		}
		return result;
    }
}
