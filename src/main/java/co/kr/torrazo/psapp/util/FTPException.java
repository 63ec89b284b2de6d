package co.kr.torrazo.psapp.util;

import android.util.Log;

/**
 * FTPException. This represents a generic exception that we throw for FTP
 * problems. It can keep track of an underlying Exception (original exception),
 * if one exists.
 */
public class FTPException extends Exception {

	/** Create a new instance without a message. */
	public FTPException() {
		super();
	}

	/** Create a new instance with a message. */
	public FTPException(String msg) {
		super(msg);
	}

	/** Create a new instance with a message and an associated exception. */
	public FTPException(String msg, Throwable e) {
		// Only e's message is folded into the text and logged, with msg as the tag. e is not
		// chained, so getCause() stays null, and e must be non-null.
		super(msg + " (caused by: " + e.getMessage() + ")");
		Log.e(msg, String.valueOf(e.getMessage()));
	}
}
