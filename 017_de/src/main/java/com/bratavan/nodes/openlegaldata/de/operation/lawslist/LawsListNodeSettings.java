/*
 * Holds the laws-list node's options as value and enabled-flag pairs, stores them under fixed
 * keys, and chooses the response mapper that the node model uses for both spec and table. Each
 * query option takes effect only while its enabled flag is true. MAPPERS lists the available
 * result formats: a Jolt shift transform that turns each entry of "results" into a row of twelve
 * typed columns, and a simple mapper that outputs the body. resultFormat holds a mapper
 * identifier, which getResponseMapper matches against each mapper in turn.
 */
package com.bratavan.nodes.openlegaldata.de.operation.lawslist;

import com.bratavan.nodes.openlegaldata.de.ResponseMapper;
import com.bratavan.nodes.openlegaldata.de.SimpleResponseMapper;
import com.bratavan.nodes.openlegaldata.de.TransformToTableMapper;

import java.util.Arrays;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.LongCell;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.time.zoneddatetime.ZonedDateTimeCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class LawsListNodeSettings {

	private static final String BOOK_ID_KEY = "bookId";
	/**
	 * String options start as null and stay null until the dialog or loaded settings set them.
	 */
	private static final String BOOK_ID_DEFAULT_VALUE = null;
	private String bookId = BOOK_ID_DEFAULT_VALUE;
	private static final String BOOK_ID_ENABLED_KEY = "bookIdEnabled";
	private boolean bookIdEnabled = false;

	private static final String BOOK_LATEST_KEY = "bookLatest";
	private static final String BOOK_LATEST_DEFAULT_VALUE = null;
	private String bookLatest = BOOK_LATEST_DEFAULT_VALUE;
	private static final String BOOK_LATEST_ENABLED_KEY = "bookLatestEnabled";
	private boolean bookLatestEnabled = false;

	private static final String BOOK_REVISION_DATE_KEY = "bookRevisionDate";
	private static final String BOOK_REVISION_DATE_DEFAULT_VALUE = null;
	private String bookRevisionDate = BOOK_REVISION_DATE_DEFAULT_VALUE;
	private static final String BOOK_REVISION_DATE_ENABLED_KEY = "bookRevisionDateEnabled";
	private boolean bookRevisionDateEnabled = false;

	private static final String LIMIT_KEY = "limit";
	static final Integer LIMIT_DEFAULT_VALUE = 0;
	static final Integer LIMIT_MINIMUM_VALUE = null;
	static final Integer LIMIT_MAXIMUM_VALUE = null;
	/**
	 * The int field is set by unboxing the Integer default, giving 0.
	 */
	private int limit = LIMIT_DEFAULT_VALUE;
	private static final String LIMIT_ENABLED_KEY = "limitEnabled";
	private boolean limitEnabled = false;

	private static final String OFFSET_KEY = "offset";
	static final Integer OFFSET_DEFAULT_VALUE = 0;
	static final Integer OFFSET_MINIMUM_VALUE = null;
	static final Integer OFFSET_MAXIMUM_VALUE = null;
	private int offset = OFFSET_DEFAULT_VALUE;
	private static final String OFFSET_ENABLED_KEY = "offsetEnabled";
	private boolean offsetEnabled = false;

	private static final String RESPONSE_TYPE_KEY = "responseType";
	/**
	 * These are the two media types the node can request; the chosen one becomes the accept
	 * header.
	 */
	static final String[] RESPONSE_TYPE_VALUES = new String[] {
			"application/json", "application/xml"
	};
	static final String RESPONSE_TYPE_DEFAULT_VALUE = "application/json";
	private String responseType = RESPONSE_TYPE_DEFAULT_VALUE;

	/**
	 * In the shift spec, "#2" is the element's index within "results", so results[0].title lands
	 * at rows[0][2] and results[1].id at rows[1][0]. The addBodyColumn calls follow the same order
	 * as indexes 0 to 11. A field added to the spec needs a column at the matching position.
	 */
	static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
			new TransformToTableMapper.Builder()
					.useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"results\":{\"*\":{\"id\":\"rows[#2][0]\",\"book\":\"rows[#2][1]\",\"title\":\"rows[#2][2]\",\"content\":\"rows[#2][3]\",\"slug\":\"rows[#2][4]\",\"created_date\":\"rows[#2][5]\",\"updated_date\":\"rows[#2][6]\",\"section\":\"rows[#2][7]\",\"amtabk\":\"rows[#2][8]\",\"kurzue\":\"rows[#2][9]\",\"doknr\":\"rows[#2][10]\",\"order\":\"rows[#2][11]\"}}}}]")
					.addBodyColumn(new DataColumnSpecCreator("Id", LongCell.LongCellFactory.TYPE).createSpec())
					.addBodyColumn(
							new DataColumnSpecCreator("Book", LongCell.LongCellFactory.TYPE).createSpec())
					.addBodyColumn(
							new DataColumnSpecCreator("Title", StringCell.StringCellFactory.TYPE).createSpec())
					.addBodyColumn(
							new DataColumnSpecCreator("Content", StringCell.StringCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Slug", StringCell.StringCellFactory.TYPE).createSpec())
					.addBodyColumn(
							new DataColumnSpecCreator("Created Date", ZonedDateTimeCellFactory.TYPE).createSpec())
					.addBodyColumn(
							new DataColumnSpecCreator("Updated Date", ZonedDateTimeCellFactory.TYPE).createSpec())
					.addBodyColumn(
							new DataColumnSpecCreator("Section", StringCell.StringCellFactory.TYPE).createSpec())
					.addBodyColumn(
							new DataColumnSpecCreator("Amtabk", StringCell.StringCellFactory.TYPE).createSpec())
					.addBodyColumn(
							new DataColumnSpecCreator("Kurzue", StringCell.StringCellFactory.TYPE).createSpec())
					.addBodyColumn(
							new DataColumnSpecCreator("Doknr", StringCell.StringCellFactory.TYPE).createSpec())
					.addBodyColumn(
							new DataColumnSpecCreator("Order", LongCell.LongCellFactory.TYPE).createSpec())
					.build(),
			new SimpleResponseMapper.Builder()
					.withBody()
					.build()
	};
	private static final String RESULT_FORMAT_KEY = "resultFormat";
	/**
	 * The default format is the first mapper's identifier, the Jolt table transform.
	 */
	private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
	private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

	/**
	 * Every option is written, disabled ones included, so a value survives its flag being switched
	 * off and on again.
	 */
	void saveSettingsTo(final NodeSettingsWO settings) {
		settings.addString(BOOK_ID_KEY, bookId);
		settings.addBoolean(BOOK_ID_ENABLED_KEY, bookIdEnabled);
		settings.addString(BOOK_LATEST_KEY, bookLatest);
		settings.addBoolean(BOOK_LATEST_ENABLED_KEY, bookLatestEnabled);
		settings.addString(BOOK_REVISION_DATE_KEY, bookRevisionDate);
		settings.addBoolean(BOOK_REVISION_DATE_ENABLED_KEY, bookRevisionDateEnabled);
		settings.addInt(LIMIT_KEY, limit);
		settings.addBoolean(LIMIT_ENABLED_KEY, limitEnabled);
		settings.addInt(OFFSET_KEY, offset);
		settings.addBoolean(OFFSET_ENABLED_KEY, offsetEnabled);
		settings.addString(RESPONSE_TYPE_KEY, responseType);
		settings.addString(RESULT_FORMAT_KEY, resultFormat);
	}

	/**
	 * Each read supplies a default, so settings that lack a key still load instead of throwing.
	 */
	void loadSettingsFrom(final NodeSettingsRO settings) {
		bookId = settings.getString(BOOK_ID_KEY, BOOK_ID_DEFAULT_VALUE);
		bookIdEnabled = settings.getBoolean(BOOK_ID_ENABLED_KEY, false);
		bookLatest = settings.getString(BOOK_LATEST_KEY, BOOK_LATEST_DEFAULT_VALUE);
		bookLatestEnabled = settings.getBoolean(BOOK_LATEST_ENABLED_KEY, false);
		bookRevisionDate = settings.getString(BOOK_REVISION_DATE_KEY, BOOK_REVISION_DATE_DEFAULT_VALUE);
		bookRevisionDateEnabled = settings.getBoolean(BOOK_REVISION_DATE_ENABLED_KEY, false);
		limit = settings.getInt(LIMIT_KEY, LIMIT_DEFAULT_VALUE);
		limitEnabled = settings.getBoolean(LIMIT_ENABLED_KEY, false);
		offset = settings.getInt(OFFSET_KEY, OFFSET_DEFAULT_VALUE);
		offsetEnabled = settings.getBoolean(OFFSET_ENABLED_KEY, false);
		responseType = settings.getString(RESPONSE_TYPE_KEY, RESPONSE_TYPE_DEFAULT_VALUE);
		resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
	}

	/**
	 * Only the result format is required. The other options may stay null or at any int, because
	 * execute sends them only when they are enabled.
	 */
	void validateSettings() throws InvalidSettingsException {
		if ((resultFormat == null) || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}

	String bookId() {
		return bookId;
	}

	void bookId(final String value) {
		bookId = value;
	}

	boolean bookIdEnabled() {
		return bookIdEnabled;
	}

	void bookIdEnabled(final boolean value) {
		bookIdEnabled = value;
	}

	String bookLatest() {
		return bookLatest;
	}

	void bookLatest(final String value) {
		bookLatest = value;
	}

	boolean bookLatestEnabled() {
		return bookLatestEnabled;
	}

	void bookLatestEnabled(final boolean value) {
		bookLatestEnabled = value;
	}

	String bookRevisionDate() {
		return bookRevisionDate;
	}

	void bookRevisionDate(final String value) {
		bookRevisionDate = value;
	}

	boolean bookRevisionDateEnabled() {
		return bookRevisionDateEnabled;
	}

	void bookRevisionDateEnabled(final boolean value) {
		bookRevisionDateEnabled = value;
	}

	int limit() {
		return limit;
	}

	void limit(final int value) {
		limit = value;
	}

	boolean limitEnabled() {
		return limitEnabled;
	}

	void limitEnabled(final boolean value) {
		limitEnabled = value;
	}

	int offset() {
		return offset;
	}

	void offset(final int value) {
		offset = value;
	}

	boolean offsetEnabled() {
		return offsetEnabled;
	}

	void offsetEnabled(final boolean value) {
		offsetEnabled = value;
	}

	String responseType() {
		return responseType;
	}

	void responseType(final String value) {
		responseType = value;
	}

	String resultFormat() {
		return resultFormat;
	}

	void resultFormat(final String value) {
		resultFormat = value;
	}

	/**
	 * Returns the first mapper whose identifier equals the stored format. If no identifier
	 * matches, orElseThrow raises NoSuchElementException, so both configure and execute fail for
	 * an unknown format.
	 */
	ResponseMapper getResponseMapper() {
		var resultFormat = this.resultFormat();
		return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
	}
}
