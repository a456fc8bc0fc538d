/*
 * Holds the GetList options in memory and persists them to KNIME settings under fixed keys; the
 * dialog and the model each keep their own instance. The dialog writes widget values in through
 * the setters, validates and saves; the model loads the same keys, which configure and execute
 * then read. The result format is stored as an identifier string, and getResponseMapper resolves
 * it against the MAPPERS array.
 */
package com.bratavan.nodes.brevo.v3.operation.getlist;

import com.bratavan.nodes.brevo.v3.ResponseMapper;
import com.bratavan.nodes.brevo.v3.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/**
 * This is the settings class of the GetList node.
 */
class GetListNodeSettings {

	/* General settings. */
	private static final String LIST_ID_KEY = "listId";
	static final Integer LIST_ID_DEFAULT_VALUE = 0;
	/**
	 * Both bounds are passed as null to the dialog's SpinnerNumberModel, which leaves the list id
	 * unbounded.
	 */
	static final Integer LIST_ID_MINIMUM_VALUE = null;
	static final Integer LIST_ID_MAXIMUM_VALUE = null;
	private int listId = LIST_ID_DEFAULT_VALUE;

	private static final String START_DATE_KEY = "startDate";
	/**
	 * A null date is written as-is by saveSettingsTo and is also the fallback when the key is
	 * missing on load.
	 */
	private static final String START_DATE_DEFAULT_VALUE = null;
	private String startDate = START_DATE_DEFAULT_VALUE;
	private static final String START_DATE_ENABLED_KEY = "startDateEnabled";
	/**
	 * Off by default, so a new node sends no date filter.
	 */
	private boolean startDateEnabled = false;

	private static final String END_DATE_KEY = "endDate";
	private static final String END_DATE_DEFAULT_VALUE = null;
	private String endDate = END_DATE_DEFAULT_VALUE;
	private static final String END_DATE_ENABLED_KEY = "endDateEnabled";
	private boolean endDateEnabled = false;

	/* Result Format. */
	static final ResponseMapper[] MAPPERS = new ResponseMapper[]{
		new SimpleResponseMapper.Builder()
		.withBody()
		.build()
	};
	private static final String RESULT_FORMAT_KEY = "resultFormat";
	/**
	 * The default is the identifier of the only mapper, so a new node passes validateSettings
	 * without any configuration.
	 */
	private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
	private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

	/**
	 * Default constructor.
	 */
	GetListNodeSettings() {}

	/**
	 * Save settings to node settings object.
	 * 
	 * @param settings node settings object
	 */
	void saveSettingsTo(final NodeSettingsWO settings) {
		settings.addInt(LIST_ID_KEY, listId);
		settings.addString(START_DATE_KEY, startDate);
		settings.addBoolean(START_DATE_ENABLED_KEY, startDateEnabled);
		settings.addString(END_DATE_KEY, endDate);
		settings.addBoolean(END_DATE_ENABLED_KEY, endDateEnabled);
		settings.addString(RESULT_FORMAT_KEY, resultFormat);
	}

	/**
	 * Load settings from node settings object.
	 * <br/>
	 * Use default values if settings is missing.
	 * 
	 * @param settings node settings object
	 */
	void loadSettingsFrom(final NodeSettingsRO settings) {
		listId = settings.getInt(LIST_ID_KEY, LIST_ID_DEFAULT_VALUE);
		startDate = settings.getString(START_DATE_KEY, START_DATE_DEFAULT_VALUE);
		startDateEnabled = settings.getBoolean(START_DATE_ENABLED_KEY, false);
		endDate = settings.getString(END_DATE_KEY, END_DATE_DEFAULT_VALUE);
		endDateEnabled = settings.getBoolean(END_DATE_ENABLED_KEY, false);
		// A missing format key loads the literal raw_response; getResponseMapper can later resolve
		// it only if it matches a MAPPERS identifier.
		resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
	}

	/**
	 * Validate settings.
	 * 
	 * @throws InvalidSettingsException If the result format is missing
	 */
	void validateSettings() throws InvalidSettingsException {

		/* Format. */
		if(resultFormat == null || resultFormat.isEmpty()){
			// Only the result format is checked; the list id and the dates are accepted as they
			// are, for example a malformed date.
			throw new InvalidSettingsException("Value for \u201cResult Format\u201d is required.");
		}
	}
	
	/**
	 * Attributes.
	 */
	int listId(){
		return this.listId;
	}
	void listId(final int value){
		this.listId = value;
	}
	String startDate(){
		return this.startDate;
	}
	void startDate(final String value){
		this.startDate = value;
	}
	boolean startDateEnabled(){
		return this.startDateEnabled;
	}
	void startDateEnabled(final boolean value){
		this.startDateEnabled = value;
	}
	String endDate(){
		return this.endDate;
	}
	void endDate(final String value){
		this.endDate = value;
	}
	boolean endDateEnabled(){
		return this.endDateEnabled;
	}
	void endDateEnabled(final boolean value){
		this.endDateEnabled = value;
	}
	String resultFormat() {
		return this.resultFormat;
	}
	void resultFormat(final String value) {
		this.resultFormat = value;
	}
	ResponseMapper getResponseMapper() {
		// Searches MAPPERS in order for the identifier equal to the stored format. orElseThrow
		// raises NoSuchElementException when none matches, for example when an unknown identifier
		// was saved.
		final String resultFormat = resultFormat();
		return Arrays.stream(MAPPERS)
			.filter(m -> m.identifier().equals(resultFormat))
			.findFirst()
			.orElseThrow();
	}
}
