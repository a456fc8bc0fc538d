package com.bratavan.nodes.spotify.v1.operation.getacategory;

import com.bratavan.nodes.spotify.v1.ResponseMapper;
import com.bratavan.nodes.spotify.v1.SimpleResponseMapper;
import com.bratavan.nodes.spotify.v1.TransformToTableMapper;

import java.util.Arrays;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/**
 * This class holds the settings for the "GetACategory" Node.
 * Get Spotify catalog information for a single category used to tag items in Spotify (on, for example, the Spotify player’s “Browse” tab).
 *
 */
class GetACategoryNodeSettings {

    // Configuration Keys
 private static final String CATEGORY_ID_KEY = "categoryId";

 /**
  * A null default leaves a new node unconfigured until a category id is entered.
  */
 private static final String CATEGORY_ID_DEFAULT_VALUE =
         null;

 private String categoryId = CATEGORY_ID_DEFAULT_VALUE;

 private static final String LOCALE_KEY = "locale";

 private static final String LOCALE_DEFAULT_VALUE =
         null;

 private String locale = LOCALE_DEFAULT_VALUE;

 /**
  * The key strings are the names stored in saved workflows. Renaming one makes existing nodes load
  * the default instead.
  */
 private static final String LOCALE_ENABLED_KEY = "localeEnabled";

 private boolean localeEnabled = false;

		/**
		 * Response mappers.
		 */
 static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
    new TransformToTableMapper.Builder()
    .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"href\":\"rows[0][0]\",\"icons\":\"rows[0][1]\",\"id\":\"rows[0][2]\",\"name\":\"rows[0][3]\"}}]")
    .addBodyColumn(new DataColumnSpecCreator("Href", org.knime.core.data.def.StringCell.StringCellFactory.TYPE).createSpec())
    .addBodyColumn(new DataColumnSpecCreator("Icons", org.knime.core.data.json.JSONCellFactory.TYPE).createSpec())
    .addBodyColumn(new DataColumnSpecCreator("Id", org.knime.core.data.def.StringCell.StringCellFactory.TYPE).createSpec())
    .addBodyColumn(new DataColumnSpecCreator("Name", org.knime.core.data.def.StringCell.StringCellFactory.TYPE).createSpec())
    .build(),
    new SimpleResponseMapper.Builder()
    .withBody()
    .build()
};

private static final String RESULT_FORMAT_KEY = "resultFormat";

/**
 * A new node defaults to the first mapper. The array order is also the order shown in the dialog
 * combo box.
 */
private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    /**
     * Saves current settings to the given {@link NodeSettingsWO}.
     *
     * @param settings The object to write settings into
     */
    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addString(CATEGORY_ID_KEY, categoryId);
        settings.addString(LOCALE_KEY, locale);
        settings.addBoolean(LOCALE_ENABLED_KEY, localeEnabled);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);

		}

    /**
     * Loads current settings from the given {@link NodeSettingsRO}.
     *
     * @param settings The settings object to load from
     */
    void loadSettingsFrom(final NodeSettingsRO settings) {
        categoryId = settings.getString(CATEGORY_ID_KEY, CATEGORY_ID_DEFAULT_VALUE);
        locale = settings.getString(LOCALE_KEY, LOCALE_DEFAULT_VALUE);
        localeEnabled = settings.getBoolean(LOCALE_ENABLED_KEY, false);
        // When the key is absent, loading falls back to "raw_response", not to
        // RESULT_FORMAT_DEFAULT_VALUE.
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");

		}

    /**
     * Validates the current settings.
     *
     * @throws InvalidSettingsException If the model settings are invalid
     */
    void validateSettings() throws InvalidSettingsException {
        // An empty string counts as missing, the same as null.
        if (categoryId == null || categoryId.isEmpty()) {
             throw new InvalidSettingsException("Value for “Category Id” is required.");
         }

        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
		}

 String		categoryId() {
			return categoryId;
 }

    void categoryId(final String value) {
			this.categoryId = value;
		}

 String		locale() {
			return locale;
 }

    void locale(final String value) {
			this.locale = value;
		}

 boolean		localeEnabled() {
			return localeEnabled;
 }

    void localeEnabled(final boolean value) {
			this.localeEnabled = value;
		}

 String		resultFormat() {
			return resultFormat;
		}

		void resultFormat(String value) {
			this.resultFormat = value;
		}

		/**
		 * Returns the selected response mapper instance.
		 * @return Response mapper instance
		 */
		ResponseMapper getResponseMapper() {
			final String resultFormat = resultFormat();
			// The first mapper with a matching identifier wins. With no match, orElseThrow raises
			// NoSuchElementException.
			return Arrays.stream(MAPPERS)
					.filter(m -> m.identifier().equals(resultFormat))
					.findFirst()
					.orElseThrow();
		}
}
