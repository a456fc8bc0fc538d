/*
 * Holds the configuration for a courts-list request: five optional text filters, a limit and an
 * offset, each stored as a value plus a separate enabled flag, together with the accepted response
 * media type and the chosen result format. saveSettingsTo and loadSettingsFrom move every field to
 * and from KNIME settings under fixed string keys, and the getters and setters let other classes
 * read or fill the object between those calls. MAPPERS lists the ways a response can be turned
 * into output, and getResponseMapper resolves the stored result-format identifier to one of them.
 */
package com.bratavan.nodes.openlegaldata.de.operation.courtslist;

import com.bratavan.nodes.openlegaldata.de.ResponseMapper;
import com.bratavan.nodes.openlegaldata.de.SimpleResponseMapper;
import com.bratavan.nodes.openlegaldata.de.TransformToTableMapper;

import java.util.Arrays;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.LongCell;
import org.knime.core.data.def.StringCell;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class CourtsListNodeSettings {

	private static final String COURT_TYPE_KEY = "courtType";
	private static final String COURT_TYPE_DEFAULT_VALUE = null;
	/**
	 * Starts as null; because loadSettingsFrom passes the same null default to getString, a
	 * missing key and an unset value both read back as null.
	 */
	private String courtType = COURT_TYPE_DEFAULT_VALUE;

	private static final String COURT_TYPE_ENABLED_KEY = "courtTypeEnabled";
	/**
	 * Kept under its own key, so a filter value can stay stored while the filter is switched off.
	 */
	private boolean courtTypeEnabled = false;

	private static final String SLUG_KEY = "slug";
	private static final String SLUG_DEFAULT_VALUE = null;
	private String slug = SLUG_DEFAULT_VALUE;

	private static final String SLUG_ENABLED_KEY = "slugEnabled";
	private boolean slugEnabled = false;

	private static final String CODE_KEY = "code";
	private static final String CODE_DEFAULT_VALUE = null;
	private String code = CODE_DEFAULT_VALUE;

	private static final String CODE_ENABLED_KEY = "codeEnabled";
	private boolean codeEnabled = false;

	private static final String STATE_ID_KEY = "stateId";
	private static final String STATE_ID_DEFAULT_VALUE = null;
	private String stateId = STATE_ID_DEFAULT_VALUE;

	private static final String STATE_ID_ENABLED_KEY = "stateIdEnabled";
	private boolean stateIdEnabled = false;

	private static final String CITY_ID_KEY = "cityId";
	private static final String CITY_ID_DEFAULT_VALUE = null;
	private String cityId = CITY_ID_DEFAULT_VALUE;

	private static final String CITY_ID_ENABLED_KEY = "cityIdEnabled";
	private boolean cityIdEnabled = false;

	private static final String LIMIT_KEY = "limit";
	final static Integer LIMIT_DEFAULT_VALUE = 0;
	/**
	 * Package-visible so other classes of this operation can read them; both are null, so no range
	 * for the limit is fixed here.
	 */
	final static Integer LIMIT_MINIMUM_VALUE = null;
	final static Integer LIMIT_MAXIMUM_VALUE = null;
	/**
	 * Auto-unboxed from the Integer constant, so the stored limit starts at 0.
	 */
	private int limit = LIMIT_DEFAULT_VALUE;

	private static final String LIMIT_ENABLED_KEY = "limitEnabled";
	private boolean limitEnabled = false;

	private static final String OFFSET_KEY = "offset";
	final static Integer OFFSET_DEFAULT_VALUE = 0;
	final static Integer OFFSET_MINIMUM_VALUE = null;
	final static Integer OFFSET_MAXIMUM_VALUE = null;
	private int offset = OFFSET_DEFAULT_VALUE;

	private static final String OFFSET_ENABLED_KEY = "offsetEnabled";
	private boolean offsetEnabled = false;

	private static final String RESPONSE_TYPE_KEY = "responseType";
	/**
	 * The only media types offered; the default below is the first entry.
	 */
	final static String[] RESPONSE_TYPE_VALUES = new String[]{
            "application/json",
            "application/xml",
        };
	final static String RESPONSE_TYPE_DEFAULT_VALUE = "application/json";
	private String responseType = RESPONSE_TYPE_DEFAULT_VALUE;

	/**
	 * Order matters: the identifier of the first mapper becomes the default result format, and the
	 * second mapper keeps the response body as it is.
	 */
	final static ResponseMapper[] MAPPERS = new ResponseMapper[]{
		new TransformToTableMapper.Builder()
			.useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"results\":{\"*\":{\"id\":\"rows[#2][0]\",\"name\":\"rows[#2][1]\",\"court_type\":\"rows[#2][2]\",\"city\":\"rows[#2][3]\",\"state\":\"rows[#2][4]\",\"code\":\"rows[#2][5]\",\"slug\":\"rows[#2][6]\",\"description\":\"rows[#2][7]\",\"image\":\"rows[#2][8]\",\"homepage\":\"rows[#2][9]\",\"street_address\":\"rows[#2][10]\",\"postal_code\":\"rows[#2][11]\",\"address_locality\":\"rows[#2][12]\",\"telephone\":\"rows[#2][13]\",\"fax_number\":\"rows[#2][14]\",\"jurisdiction\":\"rows[#2][15]\",\"level_of_appeal\":\"rows[#2][16]\"}}}}]")
			.addBodyColumn(new DataColumnSpecCreator("Id", LongCell.LongCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Name", StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Court Type", StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("City", LongCell.LongCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("State", LongCell.LongCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Code", StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Slug", StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Description", StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Image", StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Homepage", StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Street Address", StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Postal Code", StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Address Locality", StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Telephone", StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Fax Number", StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Jurisdiction", StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Level of Appeal", StringCell.StringCellFactory.TYPE).createSpec())
			.build(),
		new SimpleResponseMapper.Builder().withBody().build(),
	};

	private static final String RESULT_FORMAT_KEY = "resultFormat";
	/**
	 * Reads MAPPERS during static initialisation, so this constant must stay below the MAPPERS
	 * declaration, where that array is already built.
	 */
	private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
	private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

	/**
	 * Every value and flag is written, including disabled ones, so a value switched off in the
	 * dialog survives a save and reload.
	 */
	void saveSettingsTo(NodeSettingsWO settings) {
		settings.addString(COURT_TYPE_KEY, courtType);
		settings.addBoolean(COURT_TYPE_ENABLED_KEY, courtTypeEnabled);
		settings.addString(SLUG_KEY, slug);
		settings.addBoolean(SLUG_ENABLED_KEY, slugEnabled);
		settings.addString(CODE_KEY, code);
		settings.addBoolean(CODE_ENABLED_KEY, codeEnabled);
		settings.addString(STATE_ID_KEY, stateId);
		settings.addBoolean(STATE_ID_ENABLED_KEY, stateIdEnabled);
		settings.addString(CITY_ID_KEY, cityId);
		settings.addBoolean(CITY_ID_ENABLED_KEY, cityIdEnabled);
		settings.addInt(LIMIT_KEY, limit);
		settings.addBoolean(LIMIT_ENABLED_KEY, limitEnabled);
		settings.addInt(OFFSET_KEY, offset);
		settings.addBoolean(OFFSET_ENABLED_KEY, offsetEnabled);

		settings.addString(RESPONSE_TYPE_KEY, responseType);

		settings.addString(RESULT_FORMAT_KEY, resultFormat);
	}
	/**
	 * Each read passes a default, so settings saved without a key load that field's default
	 * instead of failing.
	 */
	void loadSettingsFrom(NodeSettingsRO settings) {
		courtType = settings.getString(COURT_TYPE_KEY, COURT_TYPE_DEFAULT_VALUE);
		courtTypeEnabled = settings.getBoolean(COURT_TYPE_ENABLED_KEY, false);
		slug = settings.getString(SLUG_KEY, SLUG_DEFAULT_VALUE);
		slugEnabled = settings.getBoolean(SLUG_ENABLED_KEY, false);
		code = settings.getString(CODE_KEY, CODE_DEFAULT_VALUE);
		codeEnabled = settings.getBoolean(CODE_ENABLED_KEY, false);
		stateId = settings.getString(STATE_ID_KEY, STATE_ID_DEFAULT_VALUE);
		stateIdEnabled = settings.getBoolean(STATE_ID_ENABLED_KEY, false);
		cityId = settings.getString(CITY_ID_KEY, CITY_ID_DEFAULT_VALUE);
		cityIdEnabled = settings.getBoolean(CITY_ID_ENABLED_KEY, false);
		limit = settings.getInt(LIMIT_KEY, LIMIT_DEFAULT_VALUE);
		limitEnabled = settings.getBoolean(LIMIT_ENABLED_KEY, false);
		offset = settings.getInt(OFFSET_KEY, OFFSET_DEFAULT_VALUE);
		offsetEnabled = settings.getBoolean(OFFSET_ENABLED_KEY, false);

		responseType = settings.getString(RESPONSE_TYPE_KEY, RESPONSE_TYPE_DEFAULT_VALUE);

		// The fallback when the key is absent is the literal "raw_response", not
		// RESULT_FORMAT_DEFAULT_VALUE; getResponseMapper then needs a mapper with that identifier.
		resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
	}
	/**
	 * Only the result format is checked; the filters, limit, offset and response type are accepted
	 * as they are.
	 */
	void validateSettings() throws InvalidSettingsException {

		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}
	String courtType() {
		return courtType;
	}
	void courtType(String value) {
		this.courtType = value;
	}
	boolean courtTypeEnabled() {
		return courtTypeEnabled;
	}
	void courtTypeEnabled(boolean value) {
		this.courtTypeEnabled = value;
	}
	String slug() {
		return slug;
	}
	void slug(String value) {
		this.slug = value;
	}
	boolean slugEnabled() {
		return slugEnabled;
	}
	void slugEnabled(boolean value) {
		this.slugEnabled = value;
	}
	String code() {
		return code;
	}
	void code(String value) {
		this.code = value;
	}
	boolean codeEnabled() {
		return codeEnabled;
	}
	void codeEnabled(boolean value) {
		this.codeEnabled = value;
	}
	String stateId() {
		return stateId;
	}
	void stateId(String value) {
		this.stateId = value;
	}
	boolean stateIdEnabled() {
		return stateIdEnabled;
	}
	void stateIdEnabled(boolean value) {
		this.stateIdEnabled = value;
	}
	String cityId() {
		return cityId;
	}
	void cityId(String value) {
		this.cityId = value;
	}
	boolean cityIdEnabled() {
		return cityIdEnabled;
	}
	void cityIdEnabled(boolean value) {
		this.cityIdEnabled = value;
	}
	int limit() {
		return limit;
	}
	void limit(int value) {
		this.limit = value;
	}
	boolean limitEnabled() {
		return limitEnabled;
	}
	void limitEnabled(boolean value) {
		this.limitEnabled = value;
	}
	int offset() {
		return offset;
	}
	void offset(int value) {
		this.offset = value;
	}
	boolean offsetEnabled() {
		return offsetEnabled;
	}
	void offsetEnabled(boolean value) {
		this.offsetEnabled = value;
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
		// The local copy is effectively final, so the lambda below can capture it; it shadows the
		// field of the same name.
		var resultFormat = resultFormat();
		// Linear search by identifier, first match wins. If no mapper has the stored identifier,
		// orElseThrow raises NoSuchElementException.
		return Arrays.stream(MAPPERS)
			.filter(m -> m.identifier().equals(resultFormat))
			.findFirst()
			.orElseThrow();
	}
}
