package co.kr.torrazo.psapp.network.custom.multipart;

import java.io.IOException;
import java.io.OutputStream;

/**
 * An entity that can be included in a multipart message.
 */
public interface Part {

	/** Writes the content of this part to the given output stream. */
	void writeTo(OutputStream out, Boundary boundary) throws IOException;

	/**
	 * Returns the content length of this part.
	 */
	long getContentLength(Boundary boundary);
}
