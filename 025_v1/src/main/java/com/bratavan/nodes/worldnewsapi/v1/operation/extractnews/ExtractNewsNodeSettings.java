/*
 * Holds the three options of the extract-news node (a target URL, an analyze flag and a result
 * format) and moves them between a NodeSettings store and the node. The result format is kept as a
 * string identifier and is matched against the static MAPPERS array only when a mapper is needed,
 * so the stored string must equal some mapper's identifier. saveSettingsTo and loadSettingsFrom
 * use the same three keys, so a saved configuration reads back field for field.
 */
package com.bratavan.nodes.worldnewsapi.v1.operation.extractnews;

import com.bratavan.nodes.worldnewsapi.v1.ResponseMapper;
import com.bratavan.nodes.worldnewsapi.v1.SimpleResponseMapper;
import com.bratavan.nodes.worldnewsapi.v1.TransformToTableMapper;

import java.util.Arrays;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.DoubleCell;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class ExtractNewsNodeSettings {

    private static final String URL_KEY = "url";
    private static final String URL_DEFAULT_VALUE = null;
    /**
     * Starts as null, so validateSettings rejects a fresh instance until a URL is set or loaded.
     */
    private String url = URL_DEFAULT_VALUE;

    private static final String ANALYZE_KEY = "analyze";
    private static final boolean ANALYZE_DEFAULT_VALUE = false;
    private boolean analyze = ANALYZE_DEFAULT_VALUE;

    /**
     * The first mapper uses a Jolt shift to place each top-level response field at rows[0][n], and
     * the addBodyColumn calls follow the same order of n. For example, "sentiment" goes to index
     * 7, the eighth column "Sentiment", typed as a double, and "entities" goes to index 8 as JSON.
     * The second mapper exposes the response body as it is.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
            new TransformToTableMapper.Builder().useJoltMapping(
                    "[{\"operation\":\"shift\",\"spec\":{\"title\":\"rows[0][0]\",\"text\":\"rows[0][1]\",\"url\":\"rows[0][2]\",\"image\":\"rows[0][3]\",\"author\":\"rows[0][4]\",\"language\":\"rows[0][5]\",\"source_country\":\"rows[0][6]\",\"sentiment\":\"rows[0][7]\",\"entities\":\"rows[0][8]\"}}]")
                .addBodyColumn(new DataColumnSpecCreator("Title", StringCell.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Text", StringCell.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("URL", StringCell.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Image", StringCell.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Author", StringCell.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Language", StringCell.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Source Country", StringCell.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Sentiment", DoubleCell.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Entities", JSONCellFactory.TYPE).createSpec())
                .build(), //
            new SimpleResponseMapper.Builder() //
                    .withBody().build() };
    private static final String RESULT_FORMAT_KEY = "resultFormat";
    /**
     * Must stay after MAPPERS, because Java rejects this forward reference in a static
     * initialiser.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addString(URL_KEY, url);
        settings.addBoolean(ANALYZE_KEY, analyze);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    void loadSettingsFrom(final NodeSettingsRO settings) {
        url = settings.getString(URL_KEY, URL_DEFAULT_VALUE);
        analyze = settings.getBoolean(ANALYZE_KEY, ANALYZE_DEFAULT_VALUE);
        // When the key is absent, the fallback is the literal "raw_response" rather than
        // RESULT_FORMAT_DEFAULT_VALUE, while URL and flag fall back to their field defaults.
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Checks presence only: a null or empty URL or format fails, but URL syntax and whether the
     * format names a known mapper are not checked here.
     */
    void validateSettings() throws InvalidSettingsException {
        if (url == null || url.isEmpty()) {
            throw new InvalidSettingsException("Value for “URL” is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    String url() {
        return url;
    }

    void url(String value) {
        this.url = value;
    }

    boolean analyze() {
        return analyze;
    }

    void analyze(boolean value) {
        this.analyze = value;
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(String value) {
        this.resultFormat = value;
    }

    /**
     * Searches MAPPERS linearly by identifier and returns the first match; if none matches,
     * orElseThrow throws NoSuchElementException instead of returning null.
     */
    ResponseMapper getResponseMapper() {
        String resultFormat = resultFormat();
        return Arrays.stream(MAPPERS)
            .filter(m -> m.identifier().equals(resultFormat))
            .findFirst()
            .orElseThrow();
    }
}
