/*
 * Holds four values (file input path, certificate path, certificate flag, result format
 * identifier), stored under fixed keys, and defines the two response mappers the format picks
 * from. The first mapper applies a Jolt shift: each top-level element of the JSON reply becomes
 * one row, its named fields moved to column indexes that follow the order of the addBodyColumn
 * calls, e.g. "valid" to column 0 and "selfSigned" to column 19. The second mapper is built
 * withBody. getResponseMapper resolves the stored identifier against MAPPERS, and the dialog shows
 * that same array in its combo box.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.validatesignature;

import com.bratavan.nodes.stirlingpdf.v1.ResponseMapper;
import com.bratavan.nodes.stirlingpdf.v1.SimpleResponseMapper;
import com.bratavan.nodes.stirlingpdf.v1.TransformToTableMapper;

import java.util.Arrays;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.BooleanCell;
import org.knime.core.data.def.IntCell;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/**
 * Settings for Validate Signature.
 */
class ValidateSignatureNodeSettings {

	// file input

	private static final String FILE_INPUT_KEY = "fileInput";

	/**
	 * Null means not configured; validateSettings rejects it.
	 */
	private static final String FILE_INPUT_DEFAULT_VALUE = null;

	private String fileInput = FILE_INPUT_DEFAULT_VALUE;

	// cert file

	private static final String CERT_FILE_KEY = "certFile";

	private static final String CERT_FILE_DEFAULT_VALUE = null;

	private String certFile = CERT_FILE_DEFAULT_VALUE;

	private static final String CERT_FILE_ENABLED_KEY = "certFileEnabled";

	/**
	 * The certificate is left out of the request by default.
	 */
	private boolean certFileEnabled = false;

	// result format

	static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
			new TransformToTableMapper.Builder()
				.useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"*\":{\"valid\":\"rows[#2][0]\",\"signerName\":\"rows[#2][1]\",\"signatureDate\":\"rows[#2][2]\",\"reason\":\"rows[#2][3]\",\"location\":\"rows[#2][4]\",\"errorMessage\":\"rows[#2][5]\",\"chainValid\":\"rows[#2][6]\",\"trustValid\":\"rows[#2][7]\",\"notExpired\":\"rows[#2][8]\",\"notRevoked\":\"rows[#2][9]\",\"issuerDN\":\"rows[#2][10]\",\"subjectDN\":\"rows[#2][11]\",\"serialNumber\":\"rows[#2][12]\",\"validFrom\":\"rows[#2][13]\",\"validUntil\":\"rows[#2][14]\",\"signatureAlgorithm\":\"rows[#2][15]\",\"keySize\":\"rows[#2][16]\",\"version\":\"rows[#2][17]\",\"keyUsages\":\"rows[#2][18]\",\"selfSigned\":\"rows[#2][19]\"}}}]")
				.addBodyColumn(new DataColumnSpecCreator("Valid", BooleanCell.BooleanCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Signer Name", StringCell.StringCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Signature Date", StringCell.StringCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Reason", StringCell.StringCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Location", StringCell.StringCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Error Message", StringCell.StringCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Chain Valid", BooleanCell.BooleanCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Trust Valid", BooleanCell.BooleanCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Not Expired", BooleanCell.BooleanCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Not Revoked", BooleanCell.BooleanCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Issuer DN", StringCell.StringCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Subject DN", StringCell.StringCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Serial Number", StringCell.StringCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Valid From", StringCell.StringCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Valid Until", StringCell.StringCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Signature Algorithm", StringCell.StringCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Key Size", IntCell.IntCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Version", StringCell.StringCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Key Usages", JSONCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Self Signed", BooleanCell.BooleanCellFactory.TYPE).createSpec())
				.build(),
			new SimpleResponseMapper.Builder().withBody().build()
	};

	private static final String RESULT_FORMAT_KEY = "resultFormat";

	/**
	 * A new settings object starts on the first, table-building mapper.
	 */
	private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

	private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

	/**
	 * Save settings
	 * @param settings
	 */
	void saveSettingsTo(final NodeSettingsWO settings) {

		// Key names must match those in loadSettingsFrom, or values saved here are not found on
		// load.
		settings.addString(FILE_INPUT_KEY, fileInput);
		settings.addString(CERT_FILE_KEY, certFile);
		settings.addBoolean(CERT_FILE_ENABLED_KEY, certFileEnabled);
		settings.addString(RESULT_FORMAT_KEY, resultFormat);
	}

	/**
	 * Load settings
	 * @param settings
	 */
	void loadSettingsFrom(final NodeSettingsRO settings) {

		// Each read falls back to its default when the key is missing, so settings saved without a
		// key still load.
		fileInput = settings.getString(FILE_INPUT_KEY, FILE_INPUT_DEFAULT_VALUE);
		certFile = settings.getString(CERT_FILE_KEY, CERT_FILE_DEFAULT_VALUE);
		certFileEnabled = settings.getBoolean(CERT_FILE_ENABLED_KEY, false);
		// A missing key falls back to the literal "raw_response", not RESULT_FORMAT_DEFAULT_VALUE;
		// getResponseMapper finds it only if a mapper in MAPPERS has that identifier, and throws
		// otherwise.
		resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
	}

	/**
	 * Validate settings
	 * @throws InvalidSettingsException
	 */
	void validateSettings() throws InvalidSettingsException {

		// Only the file input and result format are required; certFile is not checked here,
		// whether or not certFileEnabled is set.
		if (fileInput == null || fileInput.isEmpty()) {
			throw new InvalidSettingsException("Value for \u201cFile Input\u201d is required.");
		}

		// Only emptiness is checked here; whether the identifier matches a mapper shows up later
		// in getResponseMapper.
		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for \u201cResult Format\u201d is required.");
		}

	}

	/**
	 * These accessors store and return values as given, with no checks; null or empty values are
	 * caught only by validateSettings.
	 */
	String fileInput() {
		return fileInput;
	}

	void fileInput(String value) {
		fileInput = value;
	}

	String certFile() {
		return certFile;
	}

	void certFile(String value) {
		certFile = value;
	}

	boolean certFileEnabled() {
		return certFileEnabled;
	}

	void certFileEnabled(boolean value) {
		certFileEnabled = value;
	}

	String resultFormat() {
		return resultFormat;
	}

	void resultFormat(String value) {
		resultFormat = value;
	}

	ResponseMapper getResponseMapper() {
		String resultFormat = resultFormat();
		// Linear scan over MAPPERS that takes the first identifier match; with no match,
		// orElseThrow throws NoSuchElementException.
		return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
	}
	
}
