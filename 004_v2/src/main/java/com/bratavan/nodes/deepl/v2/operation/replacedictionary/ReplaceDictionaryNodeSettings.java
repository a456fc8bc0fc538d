/*
 * Holds three node options: the glossary ID, the JSON request body and a result format identifier.
 * It stores them as strings under fixed keys and checks them before use. The default body is read
 * from a bundled example resource and is checked against a bundled schema. The result format
 * selects one of the MAPPERS by identifier.
 */
package com.bratavan.nodes.deepl.v2.operation.replacedictionary;

import com.bratavan.nodes.deepl.v2.ResponseMapper;
import com.bratavan.nodes.deepl.v2.SimpleResponseMapper;
import com.bratavan.nodes.deepl.v2.Utils;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class ReplaceDictionaryNodeSettings {
	// Glossary ID
	private static final String GLOSSARY_ID_KEY = "glossaryId";
	/**
	 * With a null default, a new node fails validation until an ID is entered.
	 */
	private static final String GLOSSARY_ID_DEFAULT_VALUE =
			null;
	
	private String glossaryId = GLOSSARY_ID_DEFAULT_VALUE;

	// Body
	private static final String BODY_KEY = "body";
	/**
	 * Read once when the class loads, from a resource found relative to this class.
	 */
	private static final String BODY_DEFAULT_VALUE = Utils.readToString("body_example.json", ReplaceDictionaryNodeSettings.class);

	private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";
	
	private String body = BODY_DEFAULT_VALUE;
	
	
	// Response Mapper
	static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
			new SimpleResponseMapper.Builder()
				.withBody()
				.build(),
	};
	
    // Result Format
    private static final String RESULT_FORMAT_KEY = "resultFormat";
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

	
	
    /**
     * Store the user settings to the given NodeSettings object.
     * 
     * @param settings
     *            The settings to save to.
     */
	void saveSettingsTo(final NodeSettingsWO settings) {

		settings.addString(GLOSSARY_ID_KEY, this.glossaryId);

		settings.addString(BODY_KEY, this.body);

        settings.addString(RESULT_FORMAT_KEY, resultFormat);	
	}

	void loadSettingsFrom(final NodeSettingsRO settings) {

        this.glossaryId = settings.getString(GLOSSARY_ID_KEY, GLOSSARY_ID_DEFAULT_VALUE);

		this.body = settings.getString(BODY_KEY, BODY_DEFAULT_VALUE);

		// A missing key yields the literal "raw_response", not RESULT_FORMAT_DEFAULT_VALUE.
		// getResponseMapper succeeds only if that string equals a mapper identifier.
		this.resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
	}

	/**
	 * Checks run in order and stop at the first failure. The schema check runs only once the body
	 * is known to be non-empty. The result format is checked only for being present, not for
	 * matching a mapper.
	 */
	void validateSettings() throws InvalidSettingsException {
		
		// Glossary ID
		if (this.glossaryId == null || glossaryId.isEmpty()) {
			throw new InvalidSettingsException(
					"Value for “Glossary ID” is required.");
		}

		// Body
		if (this.body == null || body.isEmpty()) {
			throw new InvalidSettingsException(
					"Value for “Body” is required.");
		}

    	// Validation fails when Utils.validateJsonBySchema returns false for the body against
    	// body_schema.json.
    	if (!Utils.validateJsonBySchema(this.body, BODY_JSON_SCHEMA_FILE, getClass())) {
    		throw new InvalidSettingsException("“Body” does not conform to the JSON schema.");
    	}
    	
		
	    // Result Format
        if(this.resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException(
                "Value for “Result Format” is required.");
        }
	}

	
	String glossaryId() {
		return glossaryId;
	}

	void glossaryId(final String value) {
		this.glossaryId = value;
	}


	String body() {
		return body;
	}

	void body(final String value) {
		this.body = value;
	}


    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(final String value) {
        this.resultFormat = value;
    }

    
	/**
	 * Returns the first mapper whose identifier equals the stored string. The no-argument
	 * orElseThrow throws NoSuchElementException when none matches.
	 */
	ResponseMapper getResponseMapper() {
		String resultFormat = resultFormat();

		return Arrays.stream(MAPPERS)
				.filter(m -> m.identifier().equals(resultFormat))
				.findFirst()
				.orElseThrow();
	}


}
