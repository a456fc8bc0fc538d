/*
 * Holds the three string settings of the upload-part node and reads and writes them under fixed
 * keys. It checks that each one is non-empty and looks up the result format identifier among the
 * MAPPERS.
 */
package com.bratavan.nodes.openai.v1.operation.adduploadpart;

import com.bratavan.nodes.openai.v1.ResponseMapper;
import com.bratavan.nodes.openai.v1.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class AddUploadPartNodeSettings {

	private static final String UPLOAD_ID_KEY = "uploadId";

	private static final String UPLOAD_ID_DEFAULT_VALUE = null;

	private String uploadId = UPLOAD_ID_DEFAULT_VALUE;

	private static final String DATA_KEY = "data";

	private static final String DATA_DEFAULT_VALUE = null;

	private String data = DATA_DEFAULT_VALUE;

	/**
	 * Only one mapper is offered; its identifier is the default result format, and the dialog's
	 * combo box lists this array.
	 */
	static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
			new SimpleResponseMapper.Builder().withBody().build()
	};

	private static final String RESULT_FORMAT_KEY = "resultFormat";

	/**
	 * MAPPERS must be declared above this line, because static fields are initialised in textual
	 * order.
	 */
	private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

	private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

	void saveSettingsTo(final NodeSettingsWO settings) {
		settings.addString(UPLOAD_ID_KEY, uploadId);
		settings.addString(DATA_KEY, data);
		settings.addString(RESULT_FORMAT_KEY, resultFormat);
	}

	void loadSettingsFrom(final NodeSettingsRO settings) {
		uploadId = settings.getString(UPLOAD_ID_KEY, UPLOAD_ID_DEFAULT_VALUE);
		data = settings.getString(DATA_KEY, DATA_DEFAULT_VALUE);
		// When the key is absent the fallback is the literal identifier "raw_response", which
		// getResponseMapper later looks up in MAPPERS.
		resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
	}

	void validateSettings() throws InvalidSettingsException {
		// Null and empty both count as missing, and the first missing field in the order upload
		// id, data, result format is the one reported.
		if (uploadId == null || uploadId.isEmpty()) {
			throw new InvalidSettingsException("Value for “Upload Id” is required.");
		}

		if (data == null || data.isEmpty()) {
			throw new InvalidSettingsException("Value for “Data” is required.");
		}

		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}

	String uploadId() {
		return uploadId;
	}

	void uploadId(final String value) {
		this.uploadId = value;
	}

	String data() {
		return data;
	}

	void data(final String value) {
		this.data = value;
	}

	String resultFormat() {
		return resultFormat;
	}

	void resultFormat(final String value) {
		this.resultFormat = value;
	}

	ResponseMapper getResponseMapper() {
		final String resultFormat = resultFormat();

		// Returns the first mapper with an equal identifier; when none matches, orElseThrow raises
		// NoSuchElementException.
		return Arrays.stream(MAPPERS) //
				.filter(m -> m.identifier().equals(resultFormat)) //
				.findFirst() //
				.orElseThrow();
	}

}
