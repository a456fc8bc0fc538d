/*
 * Holds the node's options, their defaults and their storage keys, and is shared by the dialog and
 * the model. Type and sort each pair a value with an enabled flag, and only enabled values become
 * query parameters. The result format is stored as a mapper identifier and resolved back to one of
 * MAPPERS by getResponseMapper.
 */
package com.bratavan.nodes.brevo.v3.operation.getwebhooks;

import com.bratavan.nodes.brevo.v3.ResponseMapper;
import com.bratavan.nodes.brevo.v3.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/**
 * This class holds the settings of this module.
**/
class GetWebhooksNodeSettings {
    static final String[] TYPE_VALUES = {
        "marketing", "transactional", "inbound"
    };

    private static final String TYPE_KEY = "type";
    /**
     * Defaults to "transactional", but typeEnabled starts false, so the parameter is not sent
     * until it is switched on.
     */
    private static final String TYPE_DEFAULT_VALUE = TYPE_VALUES[1];
    private String type = TYPE_DEFAULT_VALUE;

    private static final String TYPE_ENABLED_KEY = "typeEnabled";
    private boolean typeEnabled = false;

    static final String[] SORT_VALUES = {
        "asc", "desc"
    };

    private static final String SORT_KEY = "sort";
    /**
     * Defaults to "desc"; like type, it is ignored while sortEnabled is false.
     */
    private static final String SORT_DEFAULT_VALUE = SORT_VALUES[1];
    private String sort = SORT_DEFAULT_VALUE;

    private static final String SORT_ENABLED_KEY = "sortEnabled";
    private boolean sortEnabled = false;

	/**
	 * There is only one mapper, so the dialog offers one result format and its identifier is the
	 * default.
	 */
	static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
		new SimpleResponseMapper.Builder()
			.withBody()
			.build()
	};
	private static final String RESULT_FORMAT_KEY = "resultFormat";
	private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
	private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    /** Saves settings into provided config object. */
	void saveSettingsTo(NodeSettingsWO settings) {
        settings.addString(TYPE_KEY, type);
        settings.addBoolean(TYPE_ENABLED_KEY, typeEnabled);
        settings.addString(SORT_KEY, sort);
        settings.addBoolean(SORT_ENABLED_KEY, sortEnabled);
		settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    /** Loads settings from provided config object. */
	void loadSettingsFrom(NodeSettingsRO settings) {
        // Each read falls back to a default when its key is missing, so settings saved without
        // these keys still load.
        type = settings.getString(TYPE_KEY, TYPE_DEFAULT_VALUE);
        typeEnabled = settings.getBoolean(TYPE_ENABLED_KEY, false);
        sort = settings.getString(SORT_KEY, SORT_DEFAULT_VALUE);
        sortEnabled = settings.getBoolean(SORT_ENABLED_KEY, false);
		// A missing key falls back to the literal "raw_response" rather than
		// RESULT_FORMAT_DEFAULT_VALUE; getResponseMapper then finds a mapper only if one has that
		// identifier.
		resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

	void validateSettings() throws InvalidSettingsException {
		// Only the result format is checked; type and sort values are accepted as stored.
		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}

    String type() {
        return type;
    }

    void type(String value) {
        type = value;
    }

    boolean typeEnabled() {
        return typeEnabled;
    }

    void typeEnabled(boolean value) {
        typeEnabled = value;
    }

    String sort() {
        return sort;
    }

    void sort(String value) {
        sort = value;
    }

    boolean sortEnabled() {
        return sortEnabled;
    }

    void sortEnabled(boolean value) {
        sortEnabled = value;
    }

	String resultFormat() {
		return resultFormat;
	}

	void resultFormat(String value) {
		resultFormat = value;
	}

	ResponseMapper getResponseMapper() {
		final var resultFormat = resultFormat();
		// Searches MAPPERS for a matching identifier. With no match, orElseThrow throws
		// NoSuchElementException, which surfaces in configure, execute and the dialog's load.
		return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
	}

}
