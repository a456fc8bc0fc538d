/*
 * Holds every parameter of the law-search node, together with the keys used to persist them, their
 * defaults and the fixed list of result mappers. The dialog and the model each own an instance and
 * exchange values only through saveSettingsTo and loadSettingsFrom. Each optional parameter pairs
 * a value with an enabled flag. validateSettings requires only Text and Result Format, and
 * getResponseMapper turns the stored format identifier back into one of the mappers.
 */
package com.bratavan.nodes.openlegaldata.de.operation.lawssearchlist;

import com.bratavan.nodes.openlegaldata.de.ResponseMapper;
import com.bratavan.nodes.openlegaldata.de.SimpleResponseMapper;
import com.bratavan.nodes.openlegaldata.de.TransformToTableMapper;

import java.util.Arrays;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.StringCell;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class LawsSearchListNodeSettings {

	private static final String TEXT_KEY = "text";
	/**
	 * Text starts as null, so a fresh node fails validateSettings until a value is entered.
	 */
	private static final String TEXT_DEFAULT_VALUE = null;
	private String text = TEXT_DEFAULT_VALUE;
	private static final String FACET_MODEL_NAME_KEY = "facetModelName";
	private static final String FACET_MODEL_NAME_DEFAULT_VALUE = null;
	private String facetModelName = FACET_MODEL_NAME_DEFAULT_VALUE;
	private static final String FACET_MODEL_NAME_ENABLED_KEY = "facetModelNameEnabled";
	private boolean facetModelNameEnabled = false;
	private static final String BOOK_CODE_KEY = "bookCode";
	private static final String BOOK_CODE_DEFAULT_VALUE = null;
	private String bookCode = BOOK_CODE_DEFAULT_VALUE;
	private static final String BOOK_CODE_ENABLED_KEY = "bookCodeEnabled";
	private boolean bookCodeEnabled = false;
	private static final String PAGE_KEY = "page";
	/**
	 * A minimum and maximum of null leave the dialog spinner unbounded. The Integer default of 0
	 * is unboxed into the int field.
	 */
	final static Integer PAGE_DEFAULT_VALUE = 0;
	final static Integer PAGE_MINIMUM_VALUE = null;
	final static Integer PAGE_MAXIMUM_VALUE = null;
	private int page = PAGE_DEFAULT_VALUE;
	private static final String PAGE_ENABLED_KEY = "pageEnabled";
	private boolean pageEnabled = false;
	private static final String PAGE_SIZE_KEY = "pageSize";
	final static Integer PAGE_SIZE_DEFAULT_VALUE = 0;
	final static Integer PAGE_SIZE_MINIMUM_VALUE = null;
	final static Integer PAGE_SIZE_MAXIMUM_VALUE = null;
	private int pageSize = PAGE_SIZE_DEFAULT_VALUE;
	private static final String PAGE_SIZE_ENABLED_KEY = "pageSizeEnabled";
	private boolean pageSizeEnabled = false;
	private static final String RESPONSE_TYPE_KEY = "responseType";
	/**
	 * The dialog offers these in this order. The first entry, JSON, is the default and is sent as
	 * the accept header.
	 */
	final static String[] RESPONSE_TYPE_VALUES = new String[] {
		"application/json",
		"application/xml"	
	};
	final static String RESPONSE_TYPE_DEFAULT_VALUE = RESPONSE_TYPE_VALUES[0];
	private String responseType = RESPONSE_TYPE_DEFAULT_VALUE;
	/**
	 * The Jolt shift spec turns each element of results into one row, placed by its index in that
	 * array (#2). The row holds text, book_code, title and id in cells 0 to 3, matching the four
	 * body columns below in the same order. For example,
	 * {"results":[{"text":"a","book_code":"B","title":"t","id":"1"}]} yields rows[0] =
	 * ["a","B","t","1"].
	 */
	final static ResponseMapper[] MAPPERS = new ResponseMapper[] {
		new TransformToTableMapper.Builder()
				.useJoltMapping(
						"[{\"operation\":\"shift\",\"spec\":{\"results\":{\"*\":{\"text\":\"rows[#2][0]\",\"book_code\":\"rows[#2][1]\",\"title\":\"rows[#2][2]\",\"id\":\"rows[#2][3]\"}}}}]")
				.addBodyColumn(
						new DataColumnSpecCreator("Text", StringCell.StringCellFactory.TYPE).createSpec())
				.addBodyColumn(
						new DataColumnSpecCreator("Book Code", StringCell.StringCellFactory.TYPE).createSpec())
				.addBodyColumn(
						new DataColumnSpecCreator("Title", StringCell.StringCellFactory.TYPE).createSpec())
				.addBodyColumn(
						new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
				.build(),
		new SimpleResponseMapper.Builder().withBody().build()
	};
	private static final String RESULT_FORMAT_KEY = "resultFormat";
	/**
	 * The default is stored as an identifier string, not as the mapper object, so it can be
	 * written and read as a plain setting.
	 */
	private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
	private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

	/**
	 * Writes every field, including values whose enabled flag is off, so turning a flag back on
	 * restores the earlier value.
	 */
	void saveSettingsTo(final NodeSettingsWO settings) {
		settings.addString(TEXT_KEY, text);
		settings.addString(FACET_MODEL_NAME_KEY, facetModelName);
		settings.addBoolean(FACET_MODEL_NAME_ENABLED_KEY, facetModelNameEnabled);
		settings.addString(BOOK_CODE_KEY, bookCode);
		settings.addBoolean(BOOK_CODE_ENABLED_KEY, bookCodeEnabled);
		settings.addInt(PAGE_KEY, page);
		settings.addBoolean(PAGE_ENABLED_KEY, pageEnabled);
		settings.addInt(PAGE_SIZE_KEY, pageSize);
		settings.addBoolean(PAGE_SIZE_ENABLED_KEY, pageSizeEnabled);
		settings.addString(RESPONSE_TYPE_KEY, responseType);
		settings.addString(RESULT_FORMAT_KEY, resultFormat);
	}

	void loadSettingsFrom(final NodeSettingsRO settings) {
		// Each missing key falls back to its default, so settings saved without a given key still
		// load.
		text = settings.getString(TEXT_KEY, TEXT_DEFAULT_VALUE);
		facetModelName = settings.getString(FACET_MODEL_NAME_KEY, FACET_MODEL_NAME_DEFAULT_VALUE);
		facetModelNameEnabled = settings.getBoolean(FACET_MODEL_NAME_ENABLED_KEY, false);
		bookCode = settings.getString(BOOK_CODE_KEY, BOOK_CODE_DEFAULT_VALUE);
		bookCodeEnabled = settings.getBoolean(BOOK_CODE_ENABLED_KEY, false);
		page = settings.getInt(PAGE_KEY, PAGE_DEFAULT_VALUE);
		pageEnabled = settings.getBoolean(PAGE_ENABLED_KEY, false);
		pageSize = settings.getInt(PAGE_SIZE_KEY, PAGE_SIZE_DEFAULT_VALUE);
		pageSizeEnabled = settings.getBoolean(PAGE_SIZE_ENABLED_KEY, false);
		responseType = settings.getString(RESPONSE_TYPE_KEY, RESPONSE_TYPE_DEFAULT_VALUE);
		// A missing result format falls back to the literal "raw_response" rather than
		// RESULT_FORMAT_DEFAULT_VALUE. getResponseMapper then resolves it only if one of MAPPERS
		// has that identifier.
		resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
	}

	/**
	 * Only Text and Result Format are required, and an empty string counts as missing. Page values
	 * and the values behind disabled flags are not checked.
	 */
	void validateSettings() throws InvalidSettingsException {
		if (text == null || text.isEmpty()) {
			throw new InvalidSettingsException("Value for “Text” is required.");
		}
		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}

	String text() {
		return text;
	}

	void text(String value) {
		this.text = value;
	}

	String facetModelName() {
		return facetModelName;
	}

	void facetModelName(String value) {
		this.facetModelName = value;
	}

	boolean facetModelNameEnabled() {
		return facetModelNameEnabled;
	}

	void facetModelNameEnabled(boolean value) {
		this.facetModelNameEnabled = value;
	}

	String bookCode() {
		return bookCode;
	}

	void bookCode(String value) {
		this.bookCode = value;
	}

	boolean bookCodeEnabled() {
		return bookCodeEnabled;
	}

	void bookCodeEnabled(boolean value) {
		this.bookCodeEnabled = value;
	}

	int page() {
		return page;
	}

	void page(int value) {
		this.page = value;
	}

	boolean pageEnabled() {
		return pageEnabled;
	}

	void pageEnabled(boolean value) {
		this.pageEnabled = value;
	}

	int pageSize() {
		return pageSize;
	}

	void pageSize(int value) {
		this.pageSize = value;
	}

	boolean pageSizeEnabled() {
		return pageSizeEnabled;
	}

	void pageSizeEnabled(boolean value) {
		this.pageSizeEnabled = value;
	}

	String responseType() {
		return responseType;
	}

	void responseType(String value) {
		this.responseType = value;
	}

	String resultFormat() {
		return resultFormat;
	}

	void resultFormat(String value) {
		this.resultFormat = value;
	}

	ResponseMapper getResponseMapper() {
		// Searches MAPPERS in order for a matching identifier, and the first match wins. If none
		// matches, orElseThrow raises NoSuchElementException, which reaches the dialog's load and
		// the model's configure and execute.
		final String resultFormat = resultFormat();
		return Arrays.stream(LawsSearchListNodeSettings.MAPPERS)
				.filter(m -> m.identifier().equals(resultFormat))
				.findFirst()
				.orElseThrow();
	}

}
