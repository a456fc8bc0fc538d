/*
 * Holds the node's two string settings, the ids to check and the result-format identifier. It
 * writes and reads them under fixed keys and requires both to be non-empty. It also resolves the
 * identifier to one of the mappers in MAPPERS, which holds a single mapper built with the response
 * body.
 */
package com.bratavan.nodes.spotify.v1.operation.checkuserssavedtracks;

import com.bratavan.nodes.spotify.v1.ResponseMapper;
import com.bratavan.nodes.spotify.v1.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class CheckUsersSavedTracksNodeSettings {

    private static final String IDS_KEY = "ids";

    /**
     * With a null default, an unconfigured node fails validateSettings until ids are entered.
     */
    private static final String IDS_DEFAULT_VALUE = null;

    private String ids = IDS_DEFAULT_VALUE;

    static final ResponseMapper[] MAPPERS = {
            new SimpleResponseMapper.Builder()
                .withBody()
                .build()
    };

    private static final String RESULT_FORMAT_KEY = "resultFormat";

    /**
     * MAPPERS must be declared above this line: static fields initialise in source order, so
     * otherwise MAPPERS would still be null here.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addString(IDS_KEY, ids);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    void loadSettingsFrom(final NodeSettingsRO settings) {
        ids = settings.getString(IDS_KEY, IDS_DEFAULT_VALUE);
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Checks only that values are present; it does not check the ids format or whether
     * resultFormat names a known mapper.
     */
    void validateSettings() throws InvalidSettingsException {
        if (ids == null || ids.isEmpty()) {
            throw new InvalidSettingsException("Value for “Ids” is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    String ids() {
        return ids;
    }

    void ids(final String value) {
        this.ids = value;
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(final String resultFormat) {
        this.resultFormat = resultFormat;
    }

    /**
     * Scans MAPPERS in order and returns the first mapper whose identifier equals the stored
     * string. Argument-less orElseThrow raises NoSuchElementException when none matches.
     */
    ResponseMapper getResponseMapper() {
        String resultFormat = resultFormat();
        return Arrays.stream(MAPPERS)
                .filter(m -> m.identifier().equals(resultFormat))
                .findFirst()
                .orElseThrow();
    }
}
