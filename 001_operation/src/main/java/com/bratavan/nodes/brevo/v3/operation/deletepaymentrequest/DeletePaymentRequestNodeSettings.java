/*
 * Holds the node's two options, the payment request id and the result format identifier. The
 * dialog and the model each own an instance of this class and move it through NodeSettings under
 * the keys "id" and "resultFormat". validateSettings requires both options to be non-empty.
 * getResponseMapper maps the stored identifier back to one of the mappers in MAPPERS.
 */
package com.bratavan.nodes.brevo.v3.operation.deletepaymentrequest;

import com.bratavan.nodes.brevo.v3.ResponseMapper;
import com.bratavan.nodes.brevo.v3.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/**
 * Delete a payment request
 *
 * <p>
 * Deletes a payment request
 * </p>
 */
class DeletePaymentRequestNodeSettings {

	private static final String ID_KEY = "id";
	/**
	 * A null default means an unconfigured node fails validation until an id is entered.
	 */
	private static final String ID_DEFAULT_VALUE = null;
	private String id = ID_DEFAULT_VALUE;

	/**
	 * Only one result format is offered, so the dialog's combo box holds a single entry.
	 */
	static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
		new SimpleResponseMapper.Builder().build()
	};

	private static final String RESULT_FORMAT_KEY = "resultFormat";
	/**
	 * A new instance starts with the first mapper selected.
	 */
	private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
	private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

	void saveSettingsTo(final NodeSettingsWO settings) {
		settings.addString(ID_KEY, id);
		settings.addString(RESULT_FORMAT_KEY, resultFormat);
	}

	void loadSettingsFrom(final NodeSettingsRO settings) {
		id = settings.getString(ID_KEY, ID_DEFAULT_VALUE);
		// If the key is absent, the format becomes "raw_response". getResponseMapper can resolve
		// that only if a mapper in MAPPERS has that identifier.
		resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
	}

	void validateSettings() throws InvalidSettingsException {
		if (id == null || id.isEmpty()) {
			throw new InvalidSettingsException("Value for \u201CId\u201D is required.");
		}
		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for \u201CResult Format\u201D is required.");
		}
	}

	String id() {
		return id;
	}

	void id(final String value) {
		id = value;
	}

	String resultFormat() {
		return resultFormat;
	}

	void resultFormat(final String value) {
		resultFormat = value;
	}

	ResponseMapper getResponseMapper() {
		final String resultFormat = resultFormat();
		// Returns the first mapper whose identifier equals the stored one. An unknown or null
		// format throws NoSuchElementException.
		return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
	}
}
