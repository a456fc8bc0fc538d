/*
 * Holds the node's two settings, the image URL and the result format, and persists them under
 * fixed keys. The result format is kept as a mapper identifier string and resolved to one of the
 * MAPPERS entries only when asked for, so saved settings hold no mapper objects.
 */
package com.bratavan.nodes.spoonacular.operation.imageclassificationbyurl;

import com.bratavan.nodes.spoonacular.ResponseMapper;
import com.bratavan.nodes.spoonacular.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/**
 * This class holds the node settings for ImageClassificationByURLNode.
 */
class ImageClassificationByURLNodeSettings {

	private static final String IMAGE_URL_KEY = "imageUrl";
	private static final String IMAGE_URL_DEFAULT_VALUE = null;
	private String imageUrl = IMAGE_URL_DEFAULT_VALUE;

	/**
	 * This is the single entry in the dialog's combo box; its identifier is the default result
	 * format.
	 */
	static final ResponseMapper[] MAPPERS = new ResponseMapper[]{ //
			new SimpleResponseMapper.Builder().withBody().build() //
	};

	private static final String RESULT_FORMAT_KEY = "resultFormat";
	private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
	private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

	void saveSettingsTo(final NodeSettingsWO settings) {
		settings.addString(IMAGE_URL_KEY, imageUrl);
		settings.addString(RESULT_FORMAT_KEY, resultFormat);
	}

	void loadSettingsFrom(final NodeSettingsRO settings) {
		imageUrl = settings.getString(IMAGE_URL_KEY, IMAGE_URL_DEFAULT_VALUE);
		// Missing keys fall back to defaults: the image URL to null, which validateSettings then
		// rejects, and the format to "raw_response".
		resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
	}

	void validateSettings() throws InvalidSettingsException {
		if (imageUrl == null || imageUrl.isEmpty()) {
			throw new InvalidSettingsException("Value for “Image Url” is required.");
		}
		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}

	String imageUrl() {
		return imageUrl;
	}

	void imageUrl(final String value) {
		imageUrl = value;
	}

	String resultFormat() {
		return resultFormat;
	}

	void resultFormat(final String value) {
		resultFormat = value;
	}

	ResponseMapper getResponseMapper() {
		final String resultFormat = resultFormat();
		// Looks the mapper up by identifier; orElseThrow with no argument throws
		// NoSuchElementException when no mapper's identifier equals the stored format.
		return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
	}
}
