/*
 * Holds the node's two options, the UPC and the result-format identifier, and reads and writes
 * them under fixed keys. The dialog and the model each own a separate instance. A stored
 * identifier becomes a mapper only when getResponseMapper searches MAPPERS for it.
 */
package com.bratavan.nodes.spoonacular.operation.searchgroceryproductsbyupc;

import com.bratavan.nodes.spoonacular.ResponseMapper;
import com.bratavan.nodes.spoonacular.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class SearchGroceryProductsByUPCNodeSettings {

    private static final String UPC_KEY = "upc";
    private static final String UPC_DEFAULT_VALUE = null;
    @SuppressWarnings("hiding")
    private String upc = UPC_DEFAULT_VALUE;

    /**
     * Holds a single mapper, so the combo box has one entry and the default result format is that
     * mapper's identifier.
     */
    static final ResponseMapper[] MAPPERS = { new SimpleResponseMapper.Builder().withBody().build() };
    private static final String RESULT_FORMAT_KEY = "resultFormat";
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addString(UPC_KEY, upc);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    void loadSettingsFrom(final NodeSettingsRO settings) {
        // A missing UPC key loads as null, and a missing result-format key loads as the literal
        // "raw_response".
        upc = settings.getString(UPC_KEY, UPC_DEFAULT_VALUE);
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Only the result format is checked; a null or empty UPC passes.
     */
    void validateSettings() throws InvalidSettingsException {
        if (resultFormat == null || resultFormat.isEmpty()) { throw new InvalidSettingsException("Value for \u201CResult Format\u201D is required."); }
    }

    @SuppressWarnings("hiding")
    String upc() {
        return upc;
    }

    void upc(String value) {
        this.upc = value;
    }

    @SuppressWarnings("hiding")
    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(String value) {
        this.resultFormat = value;
    }

    ResponseMapper getResponseMapper() {
        String resultFormat = resultFormat();
        // Returns the first mapper whose identifier equals the stored one, and throws
        // NoSuchElementException if none does.
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }

}
