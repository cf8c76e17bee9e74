/*
 * Static helpers that copy bundled data onto the device: a raw resource into app-private files,
 * and zip archives unpacked into an "assassin-js" folder, either under private files from a given
 * stream or on external storage from the "game" asset. Each zip entry's canonical path is checked
 * against the target folder before writing. Exceptions are caught and turned into a false result
 * rather than thrown.
 */
package com.prinolor.gamedev.util;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Utility {
	
	/**
	 * Copies only when the named file is missing from getFilesDir, so an existing file is never
	 * refreshed; returns true for an existing or newly copied file, false for resource id 0 or any
	 * exception, which is swallowed without logging.
	 */
	public static boolean getRawResource(Context ctx,String sFileName,int iResid){
		boolean bLoaded = false;
		try {
			if (iResid == 0) {
				return bLoaded;
			}
			 
			File f = new File(ctx.getFilesDir().getAbsolutePath(),sFileName);
			if(!f.exists()){
				FileOutputStream fos = ctx.openFileOutput(sFileName, Context.MODE_PRIVATE);
				InputStream inputStream = ctx.getResources().openRawResource(iResid);
		 
				byte[] buffer = new byte[1024];
				int len1 = 0;
		 
				// Copies in 1024-byte chunks until read signals end of stream with -1.
				while ((len1 = inputStream.read(buffer)) > 0) {
					fos.write(buffer, 0, len1);
				}
		 
				inputStream.close();
				fos.close();
			}
			bLoaded = true;
		 
		} catch (Exception e) {
			 
		} 
		return bLoaded;
	}
	
	/**
	 * Unpacks the given zip stream into files/assassin-js/ and closes the stream on success; a
	 * null stream returns false.
	 */
	public static boolean getResource(Context ctx,InputStream inputStream){
		boolean loaded = false;
		String targetPackageDir = "";
		try {
			if(inputStream == null){
				return loaded;
			}
			targetPackageDir = ctx.getFilesDir().getAbsolutePath();
			targetPackageDir += "/assassin-js/";
			File outputFolder = new File(targetPackageDir);
			if(!outputFolder.exists()){
				outputFolder.mkdir();
			}
			
			ZipInputStream zis = new ZipInputStream(new BufferedInputStream(inputStream));
			String filename;
			ZipEntry ze;
			int count;
			byte[] buffer = new byte[2048];
			while ((ze = zis.getNextEntry()) != null) {
				filename = ze.getName();
				// Entry names are appended as-is, so "a/b.txt" becomes .../assassin-js/a/b.txt;
				// its parent must already exist or come earlier as a directory entry, else
				// FileOutputStream throws and the whole call returns false.
				File file = new File(targetPackageDir+filename);
				// An entry such as "../x" resolves to files/x, which does not start with the
				// folder prefix, so it is skipped.
				if (!isInsideFolder(outputFolder, file)) {
					continue;
				}
				if (ze.isDirectory()) {
					if (!file.exists()) {
						file.mkdir();
					}					
					continue;
				}
				FileOutputStream fout = new FileOutputStream(file);
				while ((count = zis.read(buffer, 0, 2048)) != -1) {
					fout.write(buffer, 0, count);
				}
				fout.flush();
				fout.close();
			}
			zis.close();
			inputStream.close();
			loaded = true;
		} catch (Exception e) {
			Log.e("file error", e.getMessage());
		}
		return loaded;
		
	}
	
	private static boolean isInsideFolder(File folder, File file) throws IOException {
		// The trailing separator keeps a sibling such as assassin-jsX from passing the prefix
		// test.
		String base = folder.getCanonicalPath() + File.separator;
		return file.getCanonicalPath().startsWith(base);
	}
	
	public static int checkExternalMedia(){
	  int writeable = -1;
	  String state = Environment.getExternalStorageState();

	  if (Environment.MEDIA_MOUNTED.equals(state)) {
	    // We can read and write the media
	    writeable = 1;
	  } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
	    // We can only read the media
	    writeable = 0;
	  } else {
	    // Something else is wrong. It may be one of many other states, but all we need
	    //  to know is we can neither read nor write
	    writeable = -1;
	  }
	  return writeable;
	}
	

		/**
		 * getTotalSpace is 0 for a path that does not exist, so both conditions require an
		 * existing file on a partition reporting nonzero size.
		 */
		public static boolean checkMainFile(String filepath) {
			File file = new File(filepath);
			return file.getTotalSpace() > 0 && file.exists();
		}
		
		/**
		 * Same unpacking as the stream version, but the source is the "game" asset and the target
		 * is assassin-js at the external storage root; a null context returns false.
		 */
		public static boolean getResource(Context ctx ){
			boolean loaded = false;
			String targetPackageDir = "";
			try {
				if(ctx == null){
					return loaded;
				}
				targetPackageDir = Environment.getExternalStorageDirectory().getAbsolutePath();
				targetPackageDir += File.separatorChar+"assassin-js"+File.separatorChar;
				File outputFolder = new File(targetPackageDir);
				if(!outputFolder.exists()){
					outputFolder.mkdir();
				}
				// Unpack the bundled game archive only when the folder is still empty
				if(outputFolder.listFiles().length < 1){
					InputStream inputStream = ctx.getAssets().open("game");
					ZipInputStream zis = new ZipInputStream(new BufferedInputStream(inputStream));
					String filename;
					ZipEntry ze;
					int count;
					byte[] buffer = new byte[2048];
					while ((ze = zis.getNextEntry()) != null) {
						filename = ze.getName();
						File file = new File(targetPackageDir+filename);
						if (!isInsideFolder(outputFolder, file)) {
							continue;
						}
						if (ze.isDirectory()) {
							if (!file.exists()) {
								file.mkdir();
							}					
							continue;
						}
						FileOutputStream fout = new FileOutputStream(file);
						while ((count = zis.read(buffer, 0, 2048)) != -1) {
							fout.write(buffer, 0, count);
						}
						fout.flush();
						fout.close();
					}
					zis.close();
					inputStream.close();
				}
				// Also true when extraction was skipped because the folder already had files.
				loaded = true;
			} catch (Exception e) {
				Log.e("file error", e.getMessage());
			}
			return loaded;
			
		}
	
}
