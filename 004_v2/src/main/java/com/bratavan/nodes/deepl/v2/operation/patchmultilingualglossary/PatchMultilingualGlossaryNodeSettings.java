/*
 * Holds the node's settings in memory, gives the dialog and the model plain getters and setters,
 * and reads and writes the settings under fixed keys. MAPPERS lists the possible result formats.
 * The first is a table mapper that shifts glossary_id, name, dictionaries and creation_time from
 * the JSON response into one row of four typed columns. The second is a simple mapper that returns
 * the body. Only the identifier of the chosen mapper is stored, and getResponseMapper resolves it
 * back to a MAPPERS entry; validateSettings requires a glossary ID and a result format.
 */
package com.bratavan.nodes.deepl.v2.operation.patchmultilingualglossary;

import com.bratavan.nodes.deepl.v2.ResponseMapper;
import com.bratavan.nodes.deepl.v2.SimpleResponseMapper;
import com.bratavan.nodes.deepl.v2.TransformToTableMapper;

import java.util.Arrays;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.data.time.zoneddatetime.ZonedDateTimeCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/**
* Class for holding settings of the "PatchMultilingualGlossary" node.
* Edit multilingual glossary information
*
*/
class PatchMultilingualGlossaryNodeSettings {

	private static final String GLOSSARY_ID_KEY = ("glossaryId");
	private static final String GLOSSARY_ID_DEFAULT_VALUE = (null);

	private String glossaryId = GLOSSARY_ID_DEFAULT_VALUE;

	private static final String NAME_KEY = ("name");
	private static final String NAME_DEFAULT_VALUE = (null);

	private String name = NAME_DEFAULT_VALUE;
	private static final String NAME_ENABLED_KEY = ("nameEnabled");
	
	private boolean nameEnabled = false;
	private static final String DICTIONARIES_KEY = ("dictionaries");
    /**
     * A one-element array whose only entry is null, used until dictionaries are loaded or set.
     */
    private static final String[] DICTIONARIES_DEFAULT_VALUE = new String[1];

	private String[] dictionaries = DICTIONARIES_DEFAULT_VALUE;
private static final String DICTIONARIES_ENABLED_KEY = ("dictionariesEnabled");
	
	private boolean dictionariesEnabled = false;
	/**
	 * Order matters: index 0 supplies the default result format, and the dialog lists the entries
	 * in this order.
	 */
	static final ResponseMapper[] MAPPERS = {
			new TransformToTableMapper.Builder()
					.useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"glossary_id\":\"rows[0][0]\",\"name\":\"rows[0][1]\",\"dictionaries\":\"rows[0][2]\",\"creation_time\":\"rows[0][3]\"}}]")
					.addBodyColumn(new DataColumnSpecCreator("Glossary ID", StringCell.StringCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Name", StringCell.StringCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Dictionaries", JSONCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Creation Time", ZonedDateTimeCellFactory.TYPE).createSpec())
					.build(),
			new SimpleResponseMapper.Builder()
					.withBody()
					.build(),
	};
	private static final String RESULT_FORMAT_KEY = ("resultFormat");
	/**
	 * New instances start with the table mapper.
	 */
	private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

	private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

	void saveSettingsTo(final NodeSettingsWO settings) {
		settings.addString(GLOSSARY_ID_KEY, glossaryId);
		settings.addString(NAME_KEY, name);
		settings.addBoolean(NAME_ENABLED_KEY, nameEnabled);
settings.addStringArray(DICTIONARIES_KEY, dictionaries);
	settings.addBoolean(DICTIONARIES_ENABLED_KEY, dictionariesEnabled);
	
		settings.addString(RESULT_FORMAT_KEY, resultFormat);
	}

	void loadSettingsFrom(final NodeSettingsRO settings) {
		glossaryId = settings.getString(GLOSSARY_ID_KEY, GLOSSARY_ID_DEFAULT_VALUE);
		name = settings.getString(NAME_KEY, NAME_DEFAULT_VALUE);
nameEnabled = settings.getBoolean(NAME_ENABLED_KEY, false);
dictionaries = settings.getStringArray(DICTIONARIES_KEY, DICTIONARIES_DEFAULT_VALUE);
dictionariesEnabled = settings.getBoolean(DICTIONARIES_ENABLED_KEY, false);
		// When the key is absent the fallback is the literal "raw_response", not
		// RESULT_FORMAT_DEFAULT_VALUE, and getResponseMapper then needs a mapper with that
		// identifier.
		resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
	}

	void validateSettings() throws InvalidSettingsException {
		// An empty string counts as missing, just like null.
		if (glossaryId == null || glossaryId.isEmpty()) {
			throw new InvalidSettingsException("Value for “Glossary ID” is required.");
		}
		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}

	String glossaryId() {
		return glossaryId;
	}

	void glossaryId(String value) {
		this.glossaryId = value;
	}

	String name() {
		return name;
	}

	void name(String value) {
		this.name = value;
	}

	boolean nameEnabled() {
		return nameEnabled;
	}

	void nameEnabled(boolean value) {
	this.nameEnabled = value;
	}

	String[] dictionaries() {
		return dictionaries;
	}

	/**
	 * Stores the caller's array reference itself, so later changes to that array show up here.
	 */
	void dictionaries(String[] value) {
		this.dictionaries = value;
	}

	boolean dictionariesEnabled() {
		return dictionariesEnabled;
	}

	void dictionariesEnabled(boolean value) {
		this.dictionariesEnabled = value;
	}

	String resultFormat() {
		return resultFormat;
	}

	void resultFormat(String value) {
		this.resultFormat = value;
	}

	/**
	 * Returns the first mapper whose identifier equals the stored string. When nothing matches,
	 * including when resultFormat is null, orElseThrow raises NoSuchElementException.
	 */
	ResponseMapper getResponseMapper() {
		String resultFormat = resultFormat();
		return Arrays.stream(MAPPERS)
				.filter(m -> m.identifier().equals(resultFormat))
				.findFirst()
				.orElseThrow();
	}
}
