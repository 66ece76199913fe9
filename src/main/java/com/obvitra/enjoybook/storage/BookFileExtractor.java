package com.obvitra.enjoybook.storage;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.obvitra.enjoybook.mingzhu.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class BookFileExtractor {
	/**
	 * Copies asset file into bookDir unless it already exists there, after first unpacking the
	 * archive for book_type. Every exception is caught and printed, so callers get no failure
	 * signal.
	 */
	public static void copyBookFromAssets(Context context, String file,int book_type) {
		try {
			// A null name returns without touching storage.
			if (file == null || file.length() < 0)
				return;

			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				File dataDir = new File(BookCatalog.bookDir);
				if (!dataDir.exists()) {
					Log.d("TestFile", "Create the path:" + dataDir);
					dataDir.mkdirs();
				}

				String fileName = BookCatalog.bookDir + file;
				File destFile = new File(fileName);
				// An existing file counts as done: neither the archive nor the asset is read
				// again.
				if (destFile.exists()) {
					return;
				}			
				// Runs before the asset copy, so an archive entry with the same name is
				// overwritten by the asset.
				extractZip(context, getBookArchive(book_type));
                      						
				destFile.createNewFile();
				InputStream is = context.getResources().getAssets()
						.open(file);
				BufferedInputStream bis = new BufferedInputStream(is);
				// 48 * 1024 = 49152 bytes, used for both the read buffer and the output buffer.
				int bufferSize = 48 * 1024;
				byte[] bBuffer = new byte[bufferSize];
				FileOutputStream fos = new FileOutputStream(destFile);
				BufferedOutputStream bos = new BufferedOutputStream(
						fos, bufferSize);
				int length;
				try {
					while ((length = bis.read(bBuffer, 0, bBuffer.length)) != -1) {
						bos.write(bBuffer, 0, length);
					}
					bos.flush();
				} catch (Exception ex) {
					// A partial copy is removed, so the next call copies again.
					destFile.delete();
					throw ex;
				} finally {
					bis.close();
					fos.close();
					bos.close();
				}
			} else {
				Log.d("TestFile",
						"SD card is not avaiable/writeable right now.");
			}	
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	// Book type 2 uses the foreign-book archive; every other type the Chinese one.
	private static int getBookArchive(int book_type) {
		int archiveID = R.raw.zhongguo;
		switch(book_type) {
		case 2:
			archiveID = R.raw.waiguo;
			break;
		}
		return archiveID;
	}
	
	/**
	 * Unpacks every entry of the raw zip resource into bookDir, using entry names as relative
	 * paths and overwriting existing files.
	 */
	private static void extractZip(Context context, int archiveID) throws Exception {	
		// Resource ids are positive, so a non-positive id means no archive.
		if (archiveID <= 0) return;
	     String strEntry = ""; 
	     try {
	    	InputStream is = context.getResources().openRawResource(archiveID);
	    	ZipInputStream zis = new ZipInputStream(new BufferedInputStream(is));            
	        ZipEntry  entry; 
	        byte[] buffer = new byte[48 * 1024];
	        
	        // Read each entry from the zip file and extract it.
	        while ((entry = zis.getNextEntry()) != null) {     
	          	if (entry.isDirectory()) {
	        		strEntry = BookCatalog.bookDir + entry.getName();	        	
	        		File dir = new File(strEntry);
	        		dir.mkdirs();
	            } else {
	        		// Open output file for writing.
	            	strEntry = BookCatalog.bookDir + entry.getName();        
	        		// A file entry's parent directory must already exist, from bookDir or an
	        		// earlier directory entry.
	        		FileOutputStream fos = new FileOutputStream(strEntry);        
	        		BufferedOutputStream bos = new BufferedOutputStream(fos, buffer.length); 
	        		int len = 0;
	        		// Transfer bytes from the zip file to the output file.
	        		while ((len = zis.read(buffer, 0, buffer.length)) != -1) {             
	    		          bos.write(buffer, 0, len);           
	    		    }	          
	        		// Close the streams.
	        		bos.flush();
	        		fos.close();
	        		bos.close();	        	
	            }
	        }  
	        is.close();
	        zis.close();
	        
	    } catch (Exception ex) {
	    	// A failure stops the remaining entries and the asset copy. The last entry begun may be
	    	// cut short, so it is removed and a later call extracts again; the others stay.
	    	new File(strEntry).delete();
	    	throw ex;
	    }    
	}
}
