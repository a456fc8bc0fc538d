/* Stand-in for the KNIME API (not KNIME's code): the PNG image type; its cells hold PNG bytes. */
package org.knime.core.data.image.png;

import java.util.Arrays;

import org.knime.core.data.DataType;

public final class PNGImageCellFactory {

	private static final byte[] SIGNATURE = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'};

	public static final DataType TYPE = DataType.binaryType("PNG Image", bytes -> {
		if (bytes.length < SIGNATURE.length || !Arrays.equals(bytes, 0, SIGNATURE.length, SIGNATURE, 0, SIGNATURE.length)) {
			throw new IllegalArgumentException("Not a PNG image.");
		}
		return bytes;
	});

	private PNGImageCellFactory() {
	}
}
