/* Stand-in for the KNIME API (not KNIME's code): the JSON type; its cells hold parsed JSON. */
package org.knime.core.data.json;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.knime.core.data.DataType;

public final class JSONCellFactory {

	private static final ObjectMapper MAPPER = new ObjectMapper();

	public static final DataType TYPE = DataType.textType("JSON", JSONCellFactory::parse);

	private static Object parse(final String text) {
		try {
			return MAPPER.readTree(text);
		} catch (JsonProcessingException e) {
			throw new IllegalArgumentException("Not valid JSON: " + e.getOriginalMessage(), e);
		}
	}

	private JSONCellFactory() {
	}
}
