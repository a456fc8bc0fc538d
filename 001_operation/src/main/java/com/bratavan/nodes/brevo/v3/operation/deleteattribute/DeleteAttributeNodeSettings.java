/*
 * Holds the node's three string settings (attribute category, attribute name and result format
 * identifier) together with their keys and defaults. It writes them to and reads them from
 * framework settings, rejects null or empty values, and resolves the result format identifier to
 * one of the fixed MAPPERS. The dialog and the model each keep their own instance.
 */
package com.bratavan.nodes.brevo.v3.operation.deleteattribute;

import com.bratavan.nodes.brevo.v3.ResponseMapper;
import com.bratavan.nodes.brevo.v3.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class DeleteAttributeNodeSettings {

	// Attribute Category

	static final String[] ATTRIBUTE_CATEGORY_VALUES = { "normal", "transactional", "category", "calculated", "global" };

	private static final String ATTRIBUTE_CATEGORY_KEY = "attributeCategory";

	private static final String ATTRIBUTE_CATEGORY_DEFAULT_VALUE = ATTRIBUTE_CATEGORY_VALUES[0];

	private String attributeCategory = ATTRIBUTE_CATEGORY_DEFAULT_VALUE;

	// Attribute Name

	private static final String ATTRIBUTE_NAME_KEY = "attributeName";

	/**
	 * A null default makes fresh settings fail validation until a name is entered;
	 * loadSettingsFrom also yields null when the key is absent.
	 */
	private static final String ATTRIBUTE_NAME_DEFAULT_VALUE = null;

	private String attributeName = ATTRIBUTE_NAME_DEFAULT_VALUE;

	// Result Format

	static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
        new SimpleResponseMapper.Builder().build()
    };

	private static final String RESULT_FORMAT_KEY = "resultFormat";

	private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

	private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

	void saveSettingsTo(final NodeSettingsWO settings) {
		settings.addString(ATTRIBUTE_CATEGORY_KEY, attributeCategory);
		settings.addString(ATTRIBUTE_NAME_KEY, attributeName);
		settings.addString(RESULT_FORMAT_KEY, resultFormat);
	}

	void loadSettingsFrom(final NodeSettingsRO settings) {
		attributeCategory = settings.getString(ATTRIBUTE_CATEGORY_KEY, ATTRIBUTE_CATEGORY_DEFAULT_VALUE);
		attributeName = settings.getString(ATTRIBUTE_NAME_KEY, ATTRIBUTE_NAME_DEFAULT_VALUE);
		// When the key is absent the literal "raw_response" is used rather than
		// RESULT_FORMAT_DEFAULT_VALUE.
		resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
	}

	void validateSettings() throws InvalidSettingsException {
		// Checks run in field order and the first failure throws. Only null and empty values are
		// rejected; the category is not compared with ATTRIBUTE_CATEGORY_VALUES.
		if (attributeCategory == null || attributeCategory.isEmpty()) {
			throw new InvalidSettingsException("Value for “Attribute Category” is required.");
		}
		if (attributeName == null || attributeName.isEmpty()) {
			throw new InvalidSettingsException("Value for “Attribute Name” is required.");
		}
		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}

	String attributeCategory() {
		return attributeCategory;
	}

	void attributeCategory(final String value) {
		this.attributeCategory = value;
	}

	String attributeName() {
		return attributeName;
	}

	void attributeName(final String value) {
		this.attributeName = value;
	}

	String resultFormat() {
		return resultFormat;
	}

	void resultFormat(final String value) {
		this.resultFormat = value;
	}

	ResponseMapper getResponseMapper() {
		final String resultFormat = resultFormat();
		// Linear search by exact identifier match that takes the first hit; orElseThrow throws
		// NoSuchElementException when nothing matches.
		return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
	}

}
