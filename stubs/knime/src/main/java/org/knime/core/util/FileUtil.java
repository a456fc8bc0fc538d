/* Stand-in for the KNIME API (not KNIME's code): file helpers. */
package org.knime.core.util;

import java.io.File;
import java.net.URISyntaxException;
import java.net.URL;

public final class FileUtil {

	/** The local file of a file: URL, or null for any other URL. */
	public static File getFileFromURL(final URL url) {
		if (!"file".equalsIgnoreCase(url.getProtocol())) {
			return null;
		}
		try {
			return new File(url.toURI());
		} catch (URISyntaxException | IllegalArgumentException e) {
			return new File(url.getPath());
		}
	}

	private FileUtil() {
	}
}
