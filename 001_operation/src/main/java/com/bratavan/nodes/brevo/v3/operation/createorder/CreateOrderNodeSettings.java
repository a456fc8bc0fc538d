/*
 * Holds the node's two settings, the JSON request body and the identifier of the response mapper,
 * and reads and writes them under fixed keys. The dialog and the model each keep their own
 * instance. getResponseMapper turns the stored identifier back into one of the MAPPERS entries.
 */
package com.bratavan.nodes.brevo.v3.operation.createorder;

import com.bratavan.nodes.brevo.v3.ResponseMapper;
import com.bratavan.nodes.brevo.v3.SimpleResponseMapper;
import com.bratavan.nodes.brevo.v3.Utils;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class CreateOrderNodeSettings
{
	// === SETTINGS ===
	// === OPTIONS TAB ===
	private static final String BODY_KEY = "body";
	/**
	 * Read once, at class initialisation, from body_example.json through Utils.readToString.
	 */
	private static final String BODY_DEFAULT_VALUE =
		Utils.readToString("body_example.json", CreateOrderNodeSettings.class);
	private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";
	private String body = BODY_DEFAULT_VALUE;

	static final ResponseMapper[] MAPPERS = { new SimpleResponseMapper.Builder().build() };
	private static final String RESULT_FORMAT_KEY = "resultFormat";
	private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
	private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;
	// === OPTIONS TAB END ===
	// === SETTINGS END ===

	void saveSettingsTo(NodeSettingsWO nodeSettings)
	{
		nodeSettings.addString(BODY_KEY, body);
		nodeSettings.addString(RESULT_FORMAT_KEY, resultFormat);
	}

	void loadSettingsFrom(NodeSettingsRO nodeSettings)
	{
		body = nodeSettings.getString(BODY_KEY, BODY_DEFAULT_VALUE);
		// A missing key falls back to "raw_response" rather than RESULT_FORMAT_DEFAULT_VALUE.
		resultFormat = nodeSettings.getString(RESULT_FORMAT_KEY, "raw_response");
	}

	void validateSettings() throws InvalidSettingsException
	{
		// Only the result format is checked; an empty body passes.
		if (resultFormat == null || resultFormat.isEmpty())
		{
			throw new InvalidSettingsException(
				"Value for \u201cResult Format\u201d is required.");
		}
	}

	String body()
	{
		return body;
	}

	void body(String value)
	{
		body = value;
	}

	String resultFormat()
	{
		return resultFormat;
	}

	void resultFormat(String value)
	{
		resultFormat = value;
	}
	
	ResponseMapper getResponseMapper()
	{
		final String resultFormat = resultFormat();
		// With the single entry in MAPPERS, a value equal to MAPPERS[0].identifier() returns that
		// mapper, and any other value makes orElseThrow throw NoSuchElementException.
		return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst()
			.orElseThrow();
	}
}
