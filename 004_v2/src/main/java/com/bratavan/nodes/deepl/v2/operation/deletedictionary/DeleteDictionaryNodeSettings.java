/*
 * Holds the node's four string parameters (glossary ID, source language, target language and
 * result-format identifier) with their defaults, and reads and writes them under fixed keys.
 * Dialog and model each keep their own instance, and values move between them only through the
 * saved node settings. validateSettings requires every value to be non-null and non-empty, and
 * getResponseMapper turns the stored identifier back into one of the MAPPERS entries.
 */
package com.bratavan.nodes.deepl.v2.operation.deletedictionary;

import com.bratavan.nodes.deepl.v2.ResponseMapper;
import com.bratavan.nodes.deepl.v2.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class DeleteDictionaryNodeSettings {

	// saving and loading of "Glossary ID" parameter
	private static final String GLOSSARY_ID_KEY = "glossaryId";
	/**
	 * No default ID, so a fresh node fails validation until one is entered.
	 */
	private static final String GLOSSARY_ID_DEFAULT_VALUE = null;
	private String glossaryId = GLOSSARY_ID_DEFAULT_VALUE;
	
	// saving and loading of "Source Language" parameter
	static final String[] SOURCE_LANG_VALUES = new String[] {
		"da", "de", "en", "es", "fr", "it", "ja", "ko", "nb", "nl", "pl", "pt", "ro", "ru", "sv", "zh" };
	private static final String SOURCE_LANG_KEY = "sourceLang";
	/**
	 * Defaults take the first list entry, here "da"; the dialog's combo boxes show the same array.
	 */
	private static final String SOURCE_LANG_DEFAULT_VALUE = SOURCE_LANG_VALUES[0];
	private String sourceLang = SOURCE_LANG_DEFAULT_VALUE;
	
	// saving and loading of "Target Language" parameter
	static final String[] TARGET_LANG_VALUES = new String[] {
		"da", "de", "en", "es", "fr", "it", "ja", "ko", "nb", "nl", "pl", "pt", "ro", "ru", "sv", "zh" };
	private static final String TARGET_LANG_KEY = "targetLang";
	private static final String TARGET_LANG_DEFAULT_VALUE = TARGET_LANG_VALUES[0];
	private String targetLang = TARGET_LANG_DEFAULT_VALUE;
	
	// saving and loading of "Result Format" parameter
	static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
		new SimpleResponseMapper.Builder().build() };
	private static final String RESULT_FORMAT_KEY = "resultFormat";
	private static final String RESULT_FORMAT_DEFAULT_VALUE =
		MAPPERS[0].identifier();
	private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;
	
	void saveSettingsTo(final NodeSettingsWO settings) {
		settings.addString(GLOSSARY_ID_KEY, glossaryId);
		settings.addString(SOURCE_LANG_KEY, sourceLang);
		settings.addString(TARGET_LANG_KEY, targetLang);
		settings.addString(RESULT_FORMAT_KEY, resultFormat);
	}

	void loadSettingsFrom(final NodeSettingsRO settings) {
		glossaryId = settings.getString(GLOSSARY_ID_KEY, GLOSSARY_ID_DEFAULT_VALUE);
		sourceLang = settings.getString(SOURCE_LANG_KEY, SOURCE_LANG_DEFAULT_VALUE);
		targetLang = settings.getString(TARGET_LANG_KEY, TARGET_LANG_DEFAULT_VALUE);
		resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
	}
    /**
     * Checks the fields in order and reports only the first missing one; with glossaryId null and
     * sourceLang empty, only the Glossary ID message is thrown. Language values are not checked
     * against the value lists.
     */
    void validateSettings() throws InvalidSettingsException {
		if (glossaryId == null || glossaryId.isEmpty()) {
			throw new InvalidSettingsException("Value for “Glossary ID” is required." );
		}
		if (sourceLang == null || sourceLang.isEmpty()) {
			throw new InvalidSettingsException("Value for “Source Language” is required." );
		}
		if (targetLang == null || targetLang.isEmpty()) {
			throw new InvalidSettingsException("Value for “Target Language” is required." );
		}
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }
	
	String glossaryId() {
		return glossaryId;
	}

	void glossaryId(final String value) {
		glossaryId = value;
	}

	String sourceLang() {
		return sourceLang;
	}

	void sourceLang(final String value) {
		sourceLang = value;
	}

	String targetLang() {
		return targetLang;
	}

	void targetLang(final String value) {
		targetLang = value;
	}

	String resultFormat() {
		return resultFormat;
	}

	void resultFormat(final String value) {
		resultFormat = value;
	}
    
    /**
     * Matches the stored identifier against MAPPERS in order and returns the first hit;
     * orElseThrow raises NoSuchElementException when no mapper has that identifier.
     */
    ResponseMapper getResponseMapper() {
		String resultFormat = resultFormat();
		return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }

}
