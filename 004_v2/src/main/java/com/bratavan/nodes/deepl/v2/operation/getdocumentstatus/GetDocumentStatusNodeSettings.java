/*
 * Holds the three node options (document ID, document key and result format identifier) and reads,
 * writes and checks them against the framework's settings store. The dialog and the model each own
 * a separate instance and exchange values only through saveSettingsTo and loadSettingsFrom. The
 * static MAPPERS array defines the selectable output formats. The stored format is an identifier
 * string that getResponseMapper resolves back to one of those instances.
 */
package com.bratavan.nodes.deepl.v2.operation.getdocumentstatus;

import com.bratavan.nodes.deepl.v2.ResponseMapper;
import com.bratavan.nodes.deepl.v2.SimpleResponseMapper;
import com.bratavan.nodes.deepl.v2.TransformToTableMapper;

import java.util.Arrays;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.LongCell;
import org.knime.core.data.def.StringCell;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class GetDocumentStatusNodeSettings {

    /* ------- "DocumentId" Setting ------- */
    private static final String DOCUMENT_ID_KEY = "documentId";
    private static final String DOCUMENT_ID_DEFAULT_VALUE = null;
    /**
     * Null until loaded or set; validateSettings treats null and empty alike.
     */
    private String documentId = DOCUMENT_ID_DEFAULT_VALUE;

    /* ------- "DocumentKey" Setting ------- */
    private static final String DOCUMENT_KEY_KEY = "documentKey";
    private static final String DOCUMENT_KEY_DEFAULT_VALUE = null;
    private String documentKey = DOCUMENT_KEY_DEFAULT_VALUE;

    /* ------- ResponseMapper instances ------- */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[] {

        new TransformToTableMapper.Builder()
            .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"document_id\":\"rows[0][0]\",\"status\":\"rows[0][1]\",\"seconds_remaining\":\"rows[0][2]\",\"billed_characters\":\"rows[0][3]\",\"error_message\":\"rows[0][4]\"}}]")
            .addBodyColumn(new DataColumnSpecCreator("Document ID", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Status", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Seconds Remaining", LongCell.LongCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Billed Characters", LongCell.LongCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Error Message", StringCell.StringCellFactory.TYPE).createSpec())
            .build(),

        new SimpleResponseMapper.Builder()
            .withBody()
            .build(),
    };

    /* ------- "ResultFormat" Setting ------- */
    private static final String RESULT_FORMAT_KEY = "resultFormat";
    /**
     * Must stay below MAPPERS, which it reads during class initialisation.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    /* ------- Methods For Loading/Saving Settings ------- */
    void saveSettingsTo(NodeSettingsWO settings) {
        settings.addString(DOCUMENT_ID_KEY, documentId);
        settings.addString(DOCUMENT_KEY_KEY, documentKey);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    void loadSettingsFrom(NodeSettingsRO settings) {
        documentId = settings.getString(DOCUMENT_ID_KEY, DOCUMENT_ID_DEFAULT_VALUE);
        documentKey = settings.getString(DOCUMENT_KEY_KEY, DOCUMENT_KEY_DEFAULT_VALUE);
        // A missing key yields the literal identifier "raw_response", and getResponseMapper finds
        // a mapper only if one of MAPPERS reports that identifier.
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    void validateSettings() throws InvalidSettingsException {
        // Checks run in field order and stop at the first failure, so an empty ID is reported even
        // if the key is also empty.
        if (documentId == null || documentId.isEmpty()) {
            throw new InvalidSettingsException("Value for “Document ID” is required.");
        }
        if (documentKey == null || documentKey.isEmpty()) {
            throw new InvalidSettingsException("Value for “Document Key” is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    /* ------- Getters/Setters ------- */
    String documentId() {
        return documentId;
    }

    void documentId(final String value) {
        this.documentId = value;
    }

    String documentKey() {
        return documentKey;
    }

    void documentKey(final String value) {
        this.documentKey = value;
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(final String value) {
        this.resultFormat = value;
    }

    ResponseMapper getResponseMapper() {
        var resultFormat = resultFormat();
        // Linear search by identifier equality; the first match wins, and a null or unknown format
        // matches nothing, so orElseThrow throws NoSuchElementException.
        return Arrays.stream(MAPPERS) // pick the mapper whose identifier matches the configured format
            .filter(m -> m.identifier().equals(resultFormat))
            .findFirst()
            .orElseThrow();
    }
}
