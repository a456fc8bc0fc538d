/*
 * Holds the node's four string settings with their defaults, writes and reads them under fixed
 * keys, validates them and maps the stored result format identifier back to a response mapper. The
 * default body is read from a bundled example resource, and validation checks the body against a
 * bundled JSON schema. The dialog and the model each keep their own instance, so values move
 * between them only through saved NodeSettings.
 */
package com.bratavan.nodes.brevo.v3.operation.updateattribute;

import com.bratavan.nodes.brevo.v3.ResponseMapper;
import com.bratavan.nodes.brevo.v3.SimpleResponseMapper;
import com.bratavan.nodes.brevo.v3.Utils;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/**
 * <p>This class contains the static configuration AND values of the node.
 * The values for each parameter are assigned here and can then be accessed in the model and dialog.</p>
*/
class UpdateAttributeNodeSettings {

	/**
	 * Allowed category values, in the order the dialog shows them; the first one is the default.
	 */
	static final String[] ATTRIBUTE_CATEGORY_VALUES = { "category", "calculated", "global", "normal" };

	private static final String ATTRIBUTE_CATEGORY_KEY = "attributeCategory";
	private static final String ATTRIBUTE_CATEGORY_DEFAULT_VALUE = ATTRIBUTE_CATEGORY_VALUES[0];

	private String attributeCategory = ATTRIBUTE_CATEGORY_DEFAULT_VALUE;

	private static final String ATTRIBUTE_NAME_KEY = "attributeName";
	/**
	 * With no default name, a fresh node fails validation until a name is entered.
	 */
	private static final String ATTRIBUTE_NAME_DEFAULT_VALUE = null;

	private String attributeName = ATTRIBUTE_NAME_DEFAULT_VALUE;

	private static final String BODY_KEY = "body";
	/**
	 * Read once, when the class is initialised, from a resource found relative to this class.
	 */
	private static final String BODY_DEFAULT_VALUE = Utils.readToString("body_example.json", UpdateAttributeNodeSettings.class);
	private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";

	private String body = BODY_DEFAULT_VALUE;

	/**
	 * Only one mapper is offered, and its identifier serves as the default result format.
	 */
	static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
		new SimpleResponseMapper.Builder().build()
	};

	private static final String RESULT_FORMAT_KEY = "resultFormat";
	private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

	private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

	void saveSettingsTo(NodeSettingsWO settings) {
		settings.addString(ATTRIBUTE_CATEGORY_KEY, attributeCategory);
		settings.addString(ATTRIBUTE_NAME_KEY, attributeName);
		settings.addString(BODY_KEY, body);
		settings.addString(RESULT_FORMAT_KEY, resultFormat);
	}

	void loadSettingsFrom(NodeSettingsRO settings) {
		// Missing keys fall back to the defaults, so settings saved without a key still load.
		attributeCategory = settings.getString(ATTRIBUTE_CATEGORY_KEY, ATTRIBUTE_CATEGORY_DEFAULT_VALUE);
		attributeName = settings.getString(ATTRIBUTE_NAME_KEY, ATTRIBUTE_NAME_DEFAULT_VALUE);
		body = settings.getString(BODY_KEY, BODY_DEFAULT_VALUE);
		resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
	}

	/**
	 * Checks run in field order and the first failure throws; an empty string counts the same as
	 * null.
	 */
	void validateSettings() throws InvalidSettingsException {
		if (attributeCategory == null || attributeCategory.isEmpty()) {
			throw new InvalidSettingsException("Value for “Attribute Category” is required.");
		}
		if (attributeName == null || attributeName.isEmpty()) {
			throw new InvalidSettingsException("Value for “Attribute Name” is required.");
		}
		if (body == null || body.isEmpty()) {
			throw new InvalidSettingsException("Value for “Body” is required.");
		} else if (!Utils.validateJsonBySchema(body, BODY_JSON_SCHEMA_FILE, getClass())) {
			throw new InvalidSettingsException("“Body” does not conform to the JSON schema.");
		}
		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}

	String attributeCategory() {
		return attributeCategory;
	}
	
	void attributeCategory(String value) {
		attributeCategory = value;
	}

	String attributeName() {
		return attributeName;
	}
	
	void attributeName(String value) {
		attributeName = value;
	}

	String body() {
		return body;
	}
	
	void body(String value) {
		body = value;
	}

	String resultFormat() {
		return resultFormat;
	}
	
	void resultFormat(String value) {
		resultFormat = value;
	}

    /**
     * The local variable shadows the field with the same value. The first mapper whose identifier
     * matches is returned; with the default format this is MAPPERS[0], and an unmatched identifier
     * throws NoSuchElementException.
     */
    ResponseMapper getResponseMapper() {
        String resultFormat = resultFormat();
        return Arrays.stream(MAPPERS)
            .filter(m -> m.identifier().equals(resultFormat))
            .findFirst()
            .orElseThrow();
    }

}
