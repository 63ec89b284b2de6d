/*
 * Static helpers for sleeping, splitting slash-separated paths, and reading or writing a whole
 * text file.
 */
package co.kr.torrazo.psapp.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

public class FTPHelper {

	public static void pause(int seconds) {
		// Seconds become milliseconds in int arithmetic, so values above about 2,147,483 overflow.
		smallPause(seconds * 1000);
	}

	public static void smallPause(int millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException ie) {
		}
	}

	/**
	 * Splits at the last slash: "a/b/c.txt" gives "a/b", "/c.txt" gives "", and a path with no
	 * slash gives null.
	 */
	public static String getPathBase(String path) {
		if (path == null) {
			return null;
		} else if (path.indexOf('/') >= 0) {
			return path.substring(0, path.lastIndexOf('/'));
		} else {
			return null;
		}
	}

	/**
	 * "a/b/c.txt" gives "c.txt", a path ending in a slash gives "", and a path with no slash is
	 * returned unchanged.
	 */
	public static String getPathFileName(String path) {
		if (path == null) {
			return null;
		} else if (path.indexOf('/') >= 0) {
			return path.substring(path.lastIndexOf('/') + 1);
		} else {
			return path;
		}
	}

	public static String getFileContents(File f) throws FileNotFoundException,
			IOException {
		// Reads in 2048-char chunks with the platform default charset until read returns -1, and
		// closes the reader even if reading fails.
		FileReader r = new FileReader(f);
		char[] buf = new char[2048];
		String contents = "";
		int i = 0;

		try {
			while (true) {
				i = r.read(buf, 0, 2048);
				if (i < 0) {
					break;
				}
				contents += new String(buf, 0, i);
			}
		} finally {
			r.close();
		}

		return contents;
	}

	public static void putFileContents(File f, String contents)
			throws IOException {
		PrintWriter pw = new PrintWriter(new FileWriter(f));
		pw.print(contents);
		pw.close();
	}
}
