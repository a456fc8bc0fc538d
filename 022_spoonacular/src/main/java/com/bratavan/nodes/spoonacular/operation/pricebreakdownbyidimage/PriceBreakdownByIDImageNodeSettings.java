/*
 * Holds the node's two settings, the recipe id and the result format identifier, and saves and
 * loads them as strings under fixed keys. The result format picks one of the MAPPERS, which the
 * dialog and the model share, and getResponseMapper resolves the stored identifier back to that
 * mapper.
 */
package com.bratavan.nodes.spoonacular.operation.pricebreakdownbyidimage;

import com.bratavan.nodes.spoonacular.ResponseMapper;
import com.bratavan.nodes.spoonacular.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class PriceBreakdownByIDImageNodeSettings {

	//id
	private static final String ID_KEY = "id";
	/**
	 * With a null default, id stays null until it is set or loaded, and validateSettings does not
	 * check it.
	 */
	private static final String ID_DEFAULT_VALUE = null;
	private String id = ID_DEFAULT_VALUE;

	static final ResponseMapper[] MAPPERS = {
			new SimpleResponseMapper.Builder().withBody().build()
	};
	
	
	private static final String RESULT_FORMAT_KEY = "resultFormat";
	/**
	 * The default is the identifier of the first and only mapper.
	 */
	private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
	private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

	void saveSettingsTo(NodeSettingsWO settings) {
    	settings.addString(ID_KEY, id);
    	settings.addString(RESULT_FORMAT_KEY, resultFormat);
	}

	void loadSettingsFrom(NodeSettingsRO settings) {
		id = settings.getString(ID_KEY, ID_DEFAULT_VALUE);
		// A missing result format key yields raw_response rather than the field default, and
		// getResponseMapper then finds a mapper only if one has that identifier.
		resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
	}

	void validateSettings() throws InvalidSettingsException {
		if (resultFormat==null || resultFormat.isEmpty())
			throw new InvalidSettingsException("Value for “Result Format” is required.");
	}
	
	String id() {
		return this.id;
	}

	void id(String id) {
		this.id = id;
	}
	
	String resultFormat() {
		return resultFormat;
	}
	
	void resultFormat(String value) {
		resultFormat = value;
	}

	ResponseMapper getResponseMapper() {
		String resultFormat = resultFormat();
		// This is a linear search on identifier, and orElseThrow throws NoSuchElementException
		// when nothing matches.
		return Arrays.stream(MAPPERS)
				.filter(m -> m.identifier().equals(resultFormat))
				.findFirst()
				.orElseThrow();
	}

}
