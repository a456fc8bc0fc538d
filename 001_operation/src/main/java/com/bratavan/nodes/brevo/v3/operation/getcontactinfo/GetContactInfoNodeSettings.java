package com.bratavan.nodes.brevo.v3.operation.getcontactinfo;

import com.bratavan.nodes.brevo.v3.ResponseMapper;
import com.bratavan.nodes.brevo.v3.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/**
 * Class for encapsulating the settings for GetContactInfo.
 * Get a contact’s details.
 *
 */
class GetContactInfoNodeSettings {

    // Path Parameters
	/**
	 * identifier, String, (path)
	 */
    private static final String IDENTIFIER_KEY = "identifier";
    /**
     * Null until set. The keys are the stored names; renaming one makes saved settings load with
     * defaults.
     */
    private static final String IDENTIFIER_DEFAULT_VALUE = null;
	private String identifier = IDENTIFIER_DEFAULT_VALUE;

    // Query Parameters
	/**
	 * startDate, String, (query)
	 */
    private static final String START_DATE_KEY = "startDate";
    private static final String START_DATE_DEFAULT_VALUE = null;
	private String startDate = START_DATE_DEFAULT_VALUE;
	private static final String START_DATE_ENABLED_KEY = "startDateEnabled";
	/**
	 * Off by default, so the date is not sent unless switched on.
	 */
	private boolean startDateEnabled = false;

	/**
	 * endDate, String, (query)
	 */
    private static final String END_DATE_KEY = "endDate";
    private static final String END_DATE_DEFAULT_VALUE = null;
	private String endDate = END_DATE_DEFAULT_VALUE;
	private static final String END_DATE_ENABLED_KEY = "endDateEnabled";
	private boolean endDateEnabled = false;


	// available result formats
	static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
			new SimpleResponseMapper.Builder().withBody().build(),
	};

	private static final String RESULT_FORMAT_KEY = "resultFormat";
	/**
	 * Defaults to the first mapper, which the dialog also preselects.
	 */
	private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
	private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

	/**
	 * Saves current node settings to the provided {@link NodeSettingsWO}.
	 *
	 * @param settings The node settings.
	 */
	void saveSettingsTo(final NodeSettingsWO settings) {
		settings.addString(IDENTIFIER_KEY, this.identifier);

	    settings.addString(START_DATE_KEY, this.startDate);
	    settings.addBoolean(START_DATE_ENABLED_KEY, this.startDateEnabled);
	    settings.addString(END_DATE_KEY, this.endDate);
	    settings.addBoolean(END_DATE_ENABLED_KEY, this.endDateEnabled);

	    settings.addString(RESULT_FORMAT_KEY, this.resultFormat);
	}

	/**
	 * Loads the node dialog settings from the provided {@link NodeSettingsRO}. <br>
	 * To be more flexible for GUI changes we use default values if we could not
	 * load some settings.
	 *
	 * @param settings The node dialog settings.
	 */
	void loadSettingsFrom(final NodeSettingsRO settings) {
	    this.identifier = settings.getString(IDENTIFIER_KEY, IDENTIFIER_DEFAULT_VALUE);

	    this.startDate = settings.getString(START_DATE_KEY, START_DATE_DEFAULT_VALUE);
	    this.startDateEnabled = settings.getBoolean(START_DATE_ENABLED_KEY, false);

	    this.endDate = settings.getString(END_DATE_KEY, END_DATE_DEFAULT_VALUE);
	    this.endDateEnabled = settings.getBoolean(END_DATE_ENABLED_KEY, false);

	    // A missing key loads as "raw_response", not RESULT_FORMAT_DEFAULT_VALUE;
	    // getResponseMapper resolves it only if some mapper has that identifier.
	    this.resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
	}

	/**
	 * Validates the current node settings.
	 *
	 * @throws InvalidSettingsException
	 */
	void validateSettings() throws InvalidSettingsException {
		// Only the result format is required; the identifier and dates may be empty or null.
		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for \u201CResult Format\u201D is required.");
		}
	}

	String identifier() {
		return identifier;
	}

	void identifier(final String value) {
		identifier = value;
	}

	String startDate() {
		return startDate;
	}

	void startDate(final String value) {
		this.startDate = value;
	}

	boolean startDateEnabled() {
		return startDateEnabled;
	}

	void startDateEnabled(final boolean value) {
		this.startDateEnabled = value;
	}

	String endDate() {
		return endDate;
	}

	void endDate(final String value) {
		this.endDate = value;
	}

	boolean endDateEnabled() {
		return endDateEnabled;
	}

	void endDateEnabled(final boolean value) {
		this.endDateEnabled = value;
	}

	String resultFormat() {
		return resultFormat;
	}

	void resultFormat(final String value) {
		this.resultFormat = value;
	}

	ResponseMapper getResponseMapper() {
		final String resultFormat = this.resultFormat();
		// Exact, case-sensitive match on the identifier; throws NoSuchElementException when no
		// mapper matches.
		return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
	}
}
