/*
 * Holds the node's settings: a required file input, eleven optional fields each paired with an
 * Enabled flag, and a result format that picks a response mapper. saveSettingsTo and
 * loadSettingsFrom write and read every field under fixed keys, and loading falls back to each
 * field's default when a key is absent. validateSettings checks the two required values before the
 * model runs, and getResponseMapper resolves resultFormat against MAPPERS. The model reads each
 * Enabled flag to decide whether the matching form part is sent, so a stored value has no effect
 * while its flag is false.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.metadata;

import com.bratavan.nodes.stirlingpdf.v1.ResponseMapper;
import com.bratavan.nodes.stirlingpdf.v1.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/**
 * Mutable and unsynchronised; each value and flag is a plain field with a getter and setter of the
 * same name.
 */
class MetadataNodeSettings {

	// File Input
	private static final String FILE_INPUT_KEY = "fileInput";
	/**
	 * A null default means a fresh node fails validateSettings until a file input is set.
	 */
	private static final String FILE_INPUT_DEFAULT_VALUE = null;
	private String fileInput = FILE_INPUT_DEFAULT_VALUE;

	// Delete All
	private static final String DELETE_ALL_KEY = "deleteAll";
	/**
	 * The only optional value stored as a boolean; the model sends it as "true" or "false" when
	 * enabled.
	 */
	private static final boolean DELETE_ALL_DEFAULT_VALUE = false;
	private boolean deleteAll = DELETE_ALL_DEFAULT_VALUE;

	private static final String DELETE_ALL_ENABLED_KEY = "deleteAllEnabled";
	/**
	 * Every Enabled flag starts false, so a fresh node sends only the file part.
	 */
	private boolean deleteAllEnabled = false;

	// Author
	private static final String AUTHOR_KEY = "author";
	/**
	 * The optional text values default to null; if one is enabled while still null, the model
	 * sends the text "null".
	 */
	private static final String AUTHOR_DEFAULT_VALUE = null;
	private String author = AUTHOR_DEFAULT_VALUE;

	private static final String AUTHOR_ENABLED_KEY = "authorEnabled";
	private boolean authorEnabled = false;

	// Creation Date
	private static final String CREATION_DATE_KEY = "creationDate";
	private static final String CREATION_DATE_DEFAULT_VALUE = null;
	private String creationDate = CREATION_DATE_DEFAULT_VALUE;

	private static final String CREATION_DATE_ENABLED_KEY = "creationDateEnabled";
	private boolean creationDateEnabled = false;

	// Creator
	private static final String CREATOR_KEY = "creator";
	private static final String CREATOR_DEFAULT_VALUE = null;
	private String creator = CREATOR_DEFAULT_VALUE;

	private static final String CREATOR_ENABLED_KEY = "creatorEnabled";
	private boolean creatorEnabled = false;

	// Keywords
	private static final String KEYWORDS_KEY = "keywords";
	private static final String KEYWORDS_DEFAULT_VALUE = null;
	private String keywords = KEYWORDS_DEFAULT_VALUE;

	private static final String KEYWORDS_ENABLED_KEY = "keywordsEnabled";
	private boolean keywordsEnabled = false;

	// Modification Date
	private static final String MODIFICATION_DATE_KEY = "modificationDate";
	private static final String MODIFICATION_DATE_DEFAULT_VALUE = null;
	private String modificationDate = MODIFICATION_DATE_DEFAULT_VALUE;

	private static final String MODIFICATION_DATE_ENABLED_KEY = "modificationDateEnabled";
	private boolean modificationDateEnabled = false;

	// Producer
	private static final String PRODUCER_KEY = "producer";
	private static final String PRODUCER_DEFAULT_VALUE = null;
	private String producer = PRODUCER_DEFAULT_VALUE;

	private static final String PRODUCER_ENABLED_KEY = "producerEnabled";
	private boolean producerEnabled = false;

	// Subject
	private static final String SUBJECT_KEY = "subject";
	private static final String SUBJECT_DEFAULT_VALUE = null;
	private String subject = SUBJECT_DEFAULT_VALUE;

	private static final String SUBJECT_ENABLED_KEY = "subjectEnabled";
	private boolean subjectEnabled = false;

	// Title
	private static final String TITLE_KEY = "title";
	private static final String TITLE_DEFAULT_VALUE = null;
	private String title = TITLE_DEFAULT_VALUE;

	private static final String TITLE_ENABLED_KEY = "titleEnabled";
	private boolean titleEnabled = false;

	// Trapped
	private static final String TRAPPED_KEY = "trapped";
	private static final String TRAPPED_DEFAULT_VALUE = null;
	private String trapped = TRAPPED_DEFAULT_VALUE;

	private static final String TRAPPED_ENABLED_KEY = "trappedEnabled";
	private boolean trappedEnabled = false;

	// All Request Params
	private static final String ALL_REQUEST_PARAMS_KEY = "allRequestParams";
	/**
	 * Handled like the other optional values: a plain string sent as one form field when enabled,
	 * with no parsing here.
	 */
	private static final String ALL_REQUEST_PARAMS_DEFAULT_VALUE = null;
	private String allRequestParams = ALL_REQUEST_PARAMS_DEFAULT_VALUE;

	private static final String ALL_REQUEST_PARAMS_ENABLED_KEY = "allRequestParamsEnabled";
	private boolean allRequestParamsEnabled = false;

	/**
	 * The single mapper reads the response body. Its identifier is the only result format that
	 * getResponseMapper can resolve.
	 */
	static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
			new SimpleResponseMapper.Builder()
			.withBody()
			.build()
	};

	private static final String RESULT_FORMAT_KEY = "resultFormat";
	/**
	 * The default format is the identifier of the first and only mapper, so a fresh node resolves
	 * to that mapper.
	 */
	private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
	private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

	/**
	 * Each value and its flag are stored under separate keys, so turning a field off keeps its
	 * text for when it is turned back on.
	 */
	void saveSettingsTo(final NodeSettingsWO settings) {
		settings.addString(FILE_INPUT_KEY, fileInput);
		settings.addBoolean(DELETE_ALL_KEY, deleteAll);
		settings.addBoolean(DELETE_ALL_ENABLED_KEY, deleteAllEnabled);
		settings.addString(AUTHOR_KEY, author);
		settings.addBoolean(AUTHOR_ENABLED_KEY, authorEnabled);
		settings.addString(CREATION_DATE_KEY, creationDate);
		settings.addBoolean(CREATION_DATE_ENABLED_KEY, creationDateEnabled);
		settings.addString(CREATOR_KEY, creator);
		settings.addBoolean(CREATOR_ENABLED_KEY, creatorEnabled);
		settings.addString(KEYWORDS_KEY, keywords);
		settings.addBoolean(KEYWORDS_ENABLED_KEY, keywordsEnabled);
		settings.addString(MODIFICATION_DATE_KEY, modificationDate);
		settings.addBoolean(MODIFICATION_DATE_ENABLED_KEY, modificationDateEnabled);
		settings.addString(PRODUCER_KEY, producer);
		settings.addBoolean(PRODUCER_ENABLED_KEY, producerEnabled);
		settings.addString(SUBJECT_KEY, subject);
		settings.addBoolean(SUBJECT_ENABLED_KEY, subjectEnabled);
		settings.addString(TITLE_KEY, title);
		settings.addBoolean(TITLE_ENABLED_KEY, titleEnabled);
		settings.addString(TRAPPED_KEY, trapped);
		settings.addBoolean(TRAPPED_ENABLED_KEY, trappedEnabled);
		settings.addString(ALL_REQUEST_PARAMS_KEY, allRequestParams);
		settings.addBoolean(ALL_REQUEST_PARAMS_ENABLED_KEY, allRequestParamsEnabled);
		settings.addString(RESULT_FORMAT_KEY, resultFormat);
	}

	/**
	 * Each key missing from older or partial settings is replaced by its default instead of
	 * raising an error.
	 */
	void loadSettingsFrom(final NodeSettingsRO settings) {
		fileInput = settings.getString(FILE_INPUT_KEY, FILE_INPUT_DEFAULT_VALUE);
		deleteAll = settings.getBoolean(DELETE_ALL_KEY, DELETE_ALL_DEFAULT_VALUE);
		// The flag defaults are written as the literal false rather than through a constant.
		deleteAllEnabled = settings.getBoolean(DELETE_ALL_ENABLED_KEY, false);
		author = settings.getString(AUTHOR_KEY, AUTHOR_DEFAULT_VALUE);
		authorEnabled = settings.getBoolean(AUTHOR_ENABLED_KEY, false);
		creationDate = settings.getString(CREATION_DATE_KEY, CREATION_DATE_DEFAULT_VALUE);
		creationDateEnabled = settings.getBoolean(CREATION_DATE_ENABLED_KEY, false);
		creator = settings.getString(CREATOR_KEY, CREATOR_DEFAULT_VALUE);
		creatorEnabled = settings.getBoolean(CREATOR_ENABLED_KEY, false);
		keywords = settings.getString(KEYWORDS_KEY, KEYWORDS_DEFAULT_VALUE);
		keywordsEnabled = settings.getBoolean(KEYWORDS_ENABLED_KEY, false);
		modificationDate = settings.getString(MODIFICATION_DATE_KEY, MODIFICATION_DATE_DEFAULT_VALUE);
		modificationDateEnabled = settings.getBoolean(MODIFICATION_DATE_ENABLED_KEY, false);
		producer = settings.getString(PRODUCER_KEY, PRODUCER_DEFAULT_VALUE);
		producerEnabled = settings.getBoolean(PRODUCER_ENABLED_KEY, false);
		subject = settings.getString(SUBJECT_KEY, SUBJECT_DEFAULT_VALUE);
		subjectEnabled = settings.getBoolean(SUBJECT_ENABLED_KEY, false);
		title = settings.getString(TITLE_KEY, TITLE_DEFAULT_VALUE);
		titleEnabled = settings.getBoolean(TITLE_ENABLED_KEY, false);
		trapped = settings.getString(TRAPPED_KEY, TRAPPED_DEFAULT_VALUE);
		trappedEnabled = settings.getBoolean(TRAPPED_ENABLED_KEY, false);
		allRequestParams = settings.getString(ALL_REQUEST_PARAMS_KEY, ALL_REQUEST_PARAMS_DEFAULT_VALUE);
		allRequestParamsEnabled = settings.getBoolean(ALL_REQUEST_PARAMS_ENABLED_KEY, false);
		// An absent key yields the literal "raw_response", not RESULT_FORMAT_DEFAULT_VALUE.
		// getResponseMapper then resolves only if some mapper identifier equals that text.
		resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
	}

	/**
	 * Only the file input and result format are required; enabled optional fields may still be
	 * null or empty.
	 */
	void validateSettings() throws InvalidSettingsException {
		// Null and "" are both rejected, while a blank value such as " " passes this check.
		if (fileInput == null || fileInput.isEmpty()) {
			throw new InvalidSettingsException("Value for “File Input” is required.");
		}
		// A non-empty format passes even if no mapper matches it; that case surfaces only when
		// getResponseMapper is called.
		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}

	/**
	 * The accessors below have no checks: setters store any value, including null, as given.
	 */
	String fileInput() {
		return fileInput;
	}

	void fileInput(final String value) {
		fileInput = value;
	}

	/**
	 * Read by the model only when deleteAllEnabled is true.
	 */
	boolean deleteAll() {
		return deleteAll;
	}

	void deleteAll(final boolean value) {
		deleteAll = value;
	}

	boolean deleteAllEnabled() {
		return deleteAllEnabled;
	}

	void deleteAllEnabled(final boolean value) {
		deleteAllEnabled = value;
	}

	String author() {
		return author;
	}

	void author(final String value) {
		author = value;
	}

	boolean authorEnabled() {
		return authorEnabled;
	}

	void authorEnabled(final boolean value) {
		authorEnabled = value;
	}

	String creationDate() {
		return creationDate;
	}

	void creationDate(final String value) {
		creationDate = value;
	}

	boolean creationDateEnabled() {
		return creationDateEnabled;
	}

	void creationDateEnabled(final boolean value) {
		creationDateEnabled = value;
	}

	String creator() {
		return creator;
	}

	void creator(final String value) {
		creator = value;
	}

	boolean creatorEnabled() {
		return creatorEnabled;
	}

	void creatorEnabled(final boolean value) {
		creatorEnabled = value;
	}

	String keywords() {
		return keywords;
	}

	void keywords(final String value) {
		keywords = value;
	}

	boolean keywordsEnabled() {
		return keywordsEnabled;
	}

	void keywordsEnabled(final boolean value) {
		keywordsEnabled = value;
	}

	String modificationDate() {
		return modificationDate;
	}

	void modificationDate(final String value) {
		modificationDate = value;
	}

	boolean modificationDateEnabled() {
		return modificationDateEnabled;
	}

	void modificationDateEnabled(final boolean value) {
		modificationDateEnabled = value;
	}

	String producer() {
		return producer;
	}

	void producer(final String value) {
		producer = value;
	}

	boolean producerEnabled() {
		return producerEnabled;
	}

	void producerEnabled(final boolean value) {
		producerEnabled = value;
	}

	String subject() {
		return subject;
	}

	void subject(final String value) {
		subject = value;
	}

	boolean subjectEnabled() {
		return subjectEnabled;
	}

	void subjectEnabled(final boolean value) {
		subjectEnabled = value;
	}

	String title() {
		return title;
	}

	void title(final String value) {
		title = value;
	}

	boolean titleEnabled() {
		return titleEnabled;
	}

	void titleEnabled(final boolean value) {
		titleEnabled = value;
	}

	String trapped() {
		return trapped;
	}

	void trapped(final String value) {
		trapped = value;
	}

	boolean trappedEnabled() {
		return trappedEnabled;
	}

	void trappedEnabled(final boolean value) {
		trappedEnabled = value;
	}

	String allRequestParams() {
		return allRequestParams;
	}

	void allRequestParams(final String value) {
		allRequestParams = value;
	}

	boolean allRequestParamsEnabled() {
		return allRequestParamsEnabled;
	}

	void allRequestParamsEnabled(final boolean value) {
		allRequestParamsEnabled = value;
	}

	/**
	 * Raw identifier string, compared for equality against each mapper in getResponseMapper.
	 */
	String resultFormat() {
		return resultFormat;
	}

	/**
	 * No validation here; an unknown identifier is accepted and fails later in getResponseMapper.
	 */
	void resultFormat(final String value) {
		resultFormat = value;
	}

	/**
	 * Scans MAPPERS in order and returns the first mapper whose identifier equals resultFormat.
	 * With the default format that is MAPPERS[0]. If no identifier matches, the no-argument
	 * orElseThrow raises NoSuchElementException, and a null resultFormat makes the equals call
	 * return false for every mapper.
	 */
	ResponseMapper getResponseMapper() {
		final String id = resultFormat();
		return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(id)).findFirst().orElseThrow();
	}
}
