package com.bratavan.nodes.openai.v1.operation.downloadfile;

import com.bratavan.nodes.openai.v1.ResponseMapper;
import com.bratavan.nodes.openai.v1.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/**
 * Settings of the "Download file" node, shared by the node model and the
 * dialog.
 *
 */
class DownloadFileNodeSettings {

	private static final String FILE_ID_KEY = "fileId";
	/**
	 * Null until configured, so an unconfigured node fails validation.
	 */
	private static final String FILE_ID_DEFAULT_VALUE = null;
	private String fileId = FILE_ID_DEFAULT_VALUE;
	/**
	 * The options of the Result Format combo box. The stored setting is a mapper identifier, and
	 * the first mapper is the default.
	 */
	static final ResponseMapper[] MAPPERS = new ResponseMapper[] { //
			new SimpleResponseMapper.Builder() //
					.withBody() //
					.build() };
	private static final String RESULT_FORMAT_KEY = "resultFormat";
	private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
	private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

	/**
	 * Store the settings to the given {@link NodeSettingsWO}.
	 * 
	 * @param settings the config to write to
	 */
	void saveSettingsTo(final NodeSettingsWO settings) {
		settings.addString(FILE_ID_KEY, fileId);
		settings.addString(RESULT_FORMAT_KEY, resultFormat);
	}

	/**
	 * Load the settings from the given {@link NodeSettingsRO}.
	 * 
	 * @param settings the config to load from
	 */
	void loadSettingsFrom(final NodeSettingsRO settings) {
		// Missing keys load their fallback value instead of throwing.
		fileId = settings.getString(FILE_ID_KEY, FILE_ID_DEFAULT_VALUE);
		resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
	}

	/**
	 * Validate the current settings.
	 * 
	 * @throws InvalidSettingsException
	 */
	void validateSettings() throws InvalidSettingsException {
		// Null and empty both count as missing; whitespace passes.
		if (fileId == null || fileId.isEmpty()) {
			throw new InvalidSettingsException("Value for “File Id” is required.");
		}
		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}

	}

	String fileId() {
		return fileId;
	}

	void fileId(String newValue) {
		fileId = newValue;
	}

	String resultFormat() {
		return resultFormat;
	}

	void resultFormat(String newValue) {
		resultFormat = newValue;
	}

	/**
	 * Returns the MAPPERS instance whose identifier equals the stored format, the first if several
	 * match. Throws NoSuchElementException if none matches.
	 */
	ResponseMapper getResponseMapper() {
		final String resultFormat = resultFormat();
		return Arrays.stream(MAPPERS) //
				.filter(m -> m.identifier().equals(resultFormat)) //
				.findFirst().orElseThrow();
	}
}
