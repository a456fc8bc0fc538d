/*
 * Holds the four options of the taste request with their defaults, and persists them under fixed
 * keys. The dialog and the model each keep their own instance and exchange values only through the
 * saved settings. The chosen result format is stored as a mapper identifier and resolved back to a
 * mapper from MAPPERS when needed.
 */
package com.bratavan.nodes.spoonacular.operation.getrecipetastebyid;

import com.bratavan.nodes.spoonacular.ResponseMapper;
import com.bratavan.nodes.spoonacular.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/**
 * <code>NodeSettings</code> for the "Get Recipe Taste by ID" node.
 * Returns a breakdown of the taste per serving.
 *
 */
class GetRecipeTasteByIDNodeSettings {
	private static final String ID_KEY = "id";
	static final Integer ID_DEFAULT_VALUE = 0;
    /**
     * Both bounds are null; the dialog's spinner receives them and leaves the id unbounded.
     */
    static final Integer ID_MINIMUM_VALUE = null;
	static final Integer ID_MAXIMUM_VALUE = null;
	private int id = ID_DEFAULT_VALUE;
	private static final String NORMALIZE_KEY = "normalize";
	private static final boolean NORMALIZE_DEFAULT_VALUE = true;
	private boolean normalize = NORMALIZE_DEFAULT_VALUE;
	private static final String NORMALIZE_ENABLED_KEY = "normalizeEnabled";
	/**
	 * Off by default, so a fresh node sends no normalize parameter even though normalize itself
	 * defaults to true.
	 */
	private boolean normalizeEnabled = false;
	
	/**
	 * The only available format; its identifier is the default result format.
	 */
	static final ResponseMapper[] MAPPERS = new ResponseMapper[]{
			new SimpleResponseMapper.Builder().withBody().build()
	};
	private static final String RESULT_FORMAT_KEY = "resultFormat";
	private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
	private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;
		
	void saveSettingsTo(NodeSettingsWO settings) {
		settings.addInt(ID_KEY, id);
		settings.addBoolean(NORMALIZE_KEY, normalize);
		settings.addBoolean(NORMALIZE_ENABLED_KEY, normalizeEnabled);
		settings.addString(RESULT_FORMAT_KEY, resultFormat);
	}

	void loadSettingsFrom(NodeSettingsRO settings) {
		// Each missing key falls back to a default, so settings without these keys still load
		// without error.
		id = settings.getInt(ID_KEY, ID_DEFAULT_VALUE);
		normalize = settings.getBoolean(NORMALIZE_KEY, NORMALIZE_DEFAULT_VALUE);
		normalizeEnabled = settings.getBoolean(NORMALIZE_ENABLED_KEY, false);
		resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
	}

	/**
	 * Checks only that a format is set; an identifier that matches no mapper passes here and fails
	 * later in getResponseMapper.
	 */
	void validateSettings() throws InvalidSettingsException {
		if(resultFormat == null || resultFormat.isEmpty())
			throw new InvalidSettingsException("Value for “Result Format” is required.");
	}
		
	int id() {
		return id;
	}

	void id(int value) {
		id = value;
	}
	
	boolean normalize() {
		return normalize;
	}

	void normalize(boolean value) {
		normalize = value;
	}
	
	boolean normalizeEnabled() {
		return normalizeEnabled;
	}

	void normalizeEnabled(boolean value) {
		normalizeEnabled = value;
	}
	
	String resultFormat() {
		return resultFormat;
	}
	
	void resultFormat(String value) {
		resultFormat = value;
	}
	
	ResponseMapper getResponseMapper() {
		String resultFormat = resultFormat();
		// Returns the first mapper with an equal identifier; when none matches, orElseThrow raises
		// NoSuchElementException.
		return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
	}
}
