/*
 * Provides file helpers for three jobs. One reads a whole text file, guessing its charset from
 * leading bytes. One asks the system media scanner to index a file or a folder tree. One writes
 * bytes through a temporary file that is then renamed over the target. Errors are printed and
 * reported as null or false rather than thrown.
 */
package com.c.device;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public final class FileUtils {
	
	/**
	 * 读取文本文件
	 * @param file
	 * @return
	 */
	public static String readText(final File file) {
		if (!file.isFile() || !file.exists()) return null;
		
		String text = null;
		
		// The buffer is sized from the file length cast to int, so the whole file is decoded into
		// one String.
		byte[] buffer = new byte[(int)file.length()];
		FileInputStream in = null;
		try {
			in = new FileInputStream(file);
			in.read(buffer);
			text =  new String(buffer, detectCharset(buffer));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			text = null;
		} catch (IOException e) {
			e.printStackTrace();
			text = null;
		} finally {
			if (in != null) 
				try { in.close(); } catch (IOException e) { }
		}
		
		return text;
	}
	
	// 获取字符编码
	private static String detectCharset(byte[] bytes) {
		// Matches byte-order marks: EF BB BF gives utf-8, FF FE gives "unicode", FE FF gives
		// utf-16be, FF FF gives utf-16le, and anything else falls back to GBK. An empty buffer
		// throws on the first index, and the empty catch keeps the utf-8 default.
		String charset = "utf-8";
		
		try {
			if (bytes[0] == (byte) 0xEF && bytes[1] == (byte) 0xBB && bytes[2] == (byte) 0xBF) {	// UTF-8
				charset = "utf-8";	
			} else if (bytes[0] == (byte) 0xFF && bytes[1] == (byte) 0xFE) {	// Unicode
				charset = "unicode";
			} else if (bytes[0] == (byte) 0xFE && bytes[1] == (byte) 0xFF) {	// Unicode big endian
				charset = "utf-16be";	
			} else if (bytes[0] == (byte) 0xFF && bytes[1] == (byte) 0xFF) {	// Unicode little endian
				charset = "utf-16le";	
			} else {	// ANSI
				charset = "GBK";	// unknow
			}
		} catch (Exception e) {
			
		}
		
		return charset;
	}
	
	/**
	 * 扫描多媒体文件
	 * @param context
	 * @param file
	 */
	public static void scanMedia(final Context context, final File file) {
		// Each regular file gets its own scan broadcast, and directories are walked recursively. A
		// null listFiles result is skipped, and paths that are neither file nor directory are
		// ignored.
		if (file.isFile()) {	// 通知系统媒体库扫描
			Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
	        Uri contentUri = Uri.fromFile(file);
	        mediaScanIntent.setData(contentUri);
	        context.sendBroadcast(mediaScanIntent);	
		} else if (file.isDirectory()) {		// folder
			File[] subfiles = file.listFiles();
			if (subfiles != null) {
				for (int i = 0; i < subfiles.length; i++) 
					scanMedia(context, subfiles[i]);
			}
		}
	}	
	
	/**	写入文件	*/
	public static boolean writeBytes(final File file, final byte[] bytes, final int offset, final int count) {
		// The parent directory is created first because the temporary file is placed beside the
		// target before being renamed onto it.
		final File dir = file.getParentFile();
		dir.mkdirs();
		
		// The temporary name comes from the nanosecond clock, e.g. "123456789.tmp", in the
		// target's folder.
		final File tmp = new File(dir, System.nanoTime() + ".tmp");
		
		FileOutputStream fos = null;
		boolean success = true;
		try {
			fos = new FileOutputStream(tmp);
			fos.write(bytes, offset, count);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			success = false;
		} catch (IOException e) {
			e.printStackTrace();
			success = false;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		if (success) {	// 写入成功
			// The old target is deleted before renaming, since File.renameTo's handling of an
			// existing destination is platform-dependent.
			if (file.exists()) {
				file.delete();
			}
			
			// A failed rename reports failure and leaves no stray temp file.
			success = tmp.renameTo(file);
		}
		// This also covers a failed write, so a partly written temporary file is removed and false
		// is returned.
		if (!success) {
			if (tmp.exists()) tmp.delete();
		}
		
		return success;
	}
}
