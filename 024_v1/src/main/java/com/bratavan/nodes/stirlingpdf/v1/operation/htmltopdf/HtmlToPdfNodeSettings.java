/*
 * Holds the node's four options and persists them under fixed keys, falling back to defaults when
 * a key is absent. MAPPERS is the single list of response formats. The dialog's combo box and
 * getResponseMapper both draw from it, so a stored identifier maps back to a shared instance.
 * validateSettings requires only a non-empty file input and result format; zoom is never checked.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.htmltopdf;

import com.bratavan.nodes.stirlingpdf.v1.ResponseMapper;
import com.bratavan.nodes.stirlingpdf.v1.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class HtmlToPdfNodeSettings {
	private static final String FILE_INPUT_KEY = "fileInput";
	/**
	 * A null default means a fresh node fails validation until a file is chosen.
	 */
	private static final String FILE_INPUT_DEFAULT_VALUE = null;
	private String fileInput = HtmlToPdfNodeSettings.FILE_INPUT_DEFAULT_VALUE;

	private static final String ZOOM_KEY = "zoom";
	/**
	 * Zoom is kept as free text and sent verbatim when enabled.
	 */
	private static final String ZOOM_DEFAULT_VALUE = "1";
	private String zoom = HtmlToPdfNodeSettings.ZOOM_DEFAULT_VALUE;

	private static final String ZOOM_ENABLED_KEY = "zoomEnabled";
	private boolean zoomEnabled = false;

	/**
	 * Holds one mapper, which returns the response body. Its order matters: the default result
	 * format is taken from index 0.
	 */
	static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
			new SimpleResponseMapper.Builder().withBody().build() };

	private static final String RESULT_FORMAT_KEY = "resultFormat";
	private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
	private String resultFormat = HtmlToPdfNodeSettings.RESULT_FORMAT_DEFAULT_VALUE;

	void saveSettingsTo(final NodeSettingsWO settings) {
		settings.addString(HtmlToPdfNodeSettings.FILE_INPUT_KEY, this.fileInput);
		settings.addString(HtmlToPdfNodeSettings.ZOOM_KEY, this.zoom);
		settings.addBoolean(HtmlToPdfNodeSettings.ZOOM_ENABLED_KEY, this.zoomEnabled);
		settings.addString(HtmlToPdfNodeSettings.RESULT_FORMAT_KEY, this.resultFormat);
	}

	void loadSettingsFrom(final NodeSettingsRO settings) {
		// Absent keys yield the defaults instead of throwing, so partially stored settings still
		// load.
		this.fileInput = settings.getString(HtmlToPdfNodeSettings.FILE_INPUT_KEY,
				HtmlToPdfNodeSettings.FILE_INPUT_DEFAULT_VALUE);
		this.zoom = settings.getString(HtmlToPdfNodeSettings.ZOOM_KEY, HtmlToPdfNodeSettings.ZOOM_DEFAULT_VALUE);
		this.zoomEnabled = settings.getBoolean(HtmlToPdfNodeSettings.ZOOM_ENABLED_KEY, false);
		this.resultFormat = settings.getString(HtmlToPdfNodeSettings.RESULT_FORMAT_KEY, "raw_response");
	}

	/**
	 * Checks emptiness only. Whether fileInput points to a real file or resultFormat names a known
	 * mapper is not checked here.
	 */
	void validateSettings() throws InvalidSettingsException {
		if (this.fileInput == null || this.fileInput.isEmpty()) {
			throw new InvalidSettingsException("Value for “File Input” is required.");
		}

		if (this.resultFormat == null || this.resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}

	String fileInput() {
		return this.fileInput;
	}

	void fileInput(final String value) {
		this.fileInput = value;
	}

	String zoom() {
		return this.zoom;
	}

	void zoom(final String value) {
		this.zoom = value;
	}

	boolean zoomEnabled() {
		return this.zoomEnabled;
	}

	void zoomEnabled(final boolean value) {
		this.zoomEnabled = value;
	}

	String resultFormat() {
		return this.resultFormat;
	}

	void resultFormat(final String value) {
		this.resultFormat = value;
	}

	/**
	 * Linear search by identifier that returns the shared MAPPERS instance. orElseThrow raises
	 * NoSuchElementException when no mapper carries the stored identifier.
	 */
	ResponseMapper getResponseMapper() {
		final var resultFormat = this.resultFormat();
		return Arrays.stream(HtmlToPdfNodeSettings.MAPPERS).filter(m -> m.identifier().equals(resultFormat))
				.findFirst().orElseThrow();
	}
}
