/*
 * Holds the merge-PDFs node's configuration and copies it to and from KNIME settings under fixed
 * keys. It stores the input file array, a sort order and a certificate-removal option, and the
 * identifier of the response mapper used for the result. The sort order and the certificate option
 * each carry their own enabled flag. Loading falls back to a default for any absent key.
 * validateSettings checks only the file input and the result format, and getResponseMapper turns
 * the stored identifier back into one of the MAPPERS entries.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.mergepdfs;

import com.bratavan.nodes.stirlingpdf.v1.ResponseMapper;
import com.bratavan.nodes.stirlingpdf.v1.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class MergePdfsNodeSettings {

    String[] fileInput() {
        return fileInput;
    }

    void fileInput(String[] value) {
        this.fileInput = value;
    }

    private static final String FILE_INPUT_KEY = "fileInput";





    /**
     * A one-element array whose only entry is null. Its length is 1, so the length check in
     * validateSettings accepts it. Every settings object shares this one array until a setter or a
     * load replaces the reference.
     */
    private static final String[] FILE_INPUT_DEFAULT_VALUE = new String[1];

    private String[] fileInput = FILE_INPUT_DEFAULT_VALUE;



    String sortType() {
        return sortType;
    }

    void sortType(String value) {
        this.sortType = value;
    }

    boolean sortTypeEnabled() {
        return sortTypeEnabled;
    }

    void sortTypeEnabled(boolean value) {
        this.sortTypeEnabled = value;
    }


    /**
     * Choices offered for sortType, with the default "orderProvided" as the first entry; nothing
     * in this class checks sortType against this list.
     */
    static final String[] SORT_TYPE_VALUES = new String[]{
        "orderProvided",          "byFileName",          "byDateModified",          "byDateCreated",          "byPDFTitle",    };

    private static final String SORT_TYPE_KEY = "sortType";



    private static final String SORT_TYPE_DEFAULT_VALUE = "orderProvided";

    private String sortType = SORT_TYPE_DEFAULT_VALUE;

    private static final String SORT_TYPE_ENABLED_KEY = "sortTypeEnabled";

    private boolean sortTypeEnabled = false;


    boolean removeCertSign() {
        return removeCertSign;
    }

    void removeCertSign(boolean value) {
        this.removeCertSign = value;
    }

    boolean removeCertSignEnabled() {
        return removeCertSignEnabled;
    }

    void removeCertSignEnabled(boolean value) {
        this.removeCertSignEnabled = value;
    }

    private static final String REMOVE_CERT_SIGN_KEY = "removeCertSign";



    private static final boolean REMOVE_CERT_SIGN_DEFAULT_VALUE = false;

    private boolean removeCertSign = REMOVE_CERT_SIGN_DEFAULT_VALUE;

    private static final String REMOVE_CERT_SIGN_ENABLED_KEY = "removeCertSignEnabled";

    private boolean removeCertSignEnabled = false;




    /**
     * Holds a single mapper, built with withBody, so getResponseMapper can succeed only for that
     * mapper's identifier.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[]{
        new SimpleResponseMapper.Builder().withBody().build(),
    };

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(String value) {
        this.resultFormat = value;
    }

    private static final String RESULT_FORMAT_KEY = "resultFormat";


    /**
     * Static fields are initialized in textual order, so MAPPERS must stay declared above this
     * line; otherwise MAPPERS[0] would hit a null array during class initialization.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE =
            MAPPERS[0].identifier();


    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;



    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addStringArray(FILE_INPUT_KEY, fileInput);
        settings.addString(SORT_TYPE_KEY, sortType);
        settings.addBoolean(SORT_TYPE_ENABLED_KEY, sortTypeEnabled);
        settings.addBoolean(REMOVE_CERT_SIGN_KEY, removeCertSign);
        settings.addBoolean(REMOVE_CERT_SIGN_ENABLED_KEY, removeCertSignEnabled);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);





    }

    void loadSettingsFrom(final NodeSettingsRO settings) {
        fileInput = settings.getStringArray(FILE_INPUT_KEY, FILE_INPUT_DEFAULT_VALUE);
        sortType = settings.getString(SORT_TYPE_KEY, SORT_TYPE_DEFAULT_VALUE);
        sortTypeEnabled = settings.getBoolean(SORT_TYPE_ENABLED_KEY, false);
        removeCertSign = settings.getBoolean(REMOVE_CERT_SIGN_KEY, REMOVE_CERT_SIGN_DEFAULT_VALUE);
        removeCertSignEnabled = settings.getBoolean(REMOVE_CERT_SIGN_ENABLED_KEY, false);
        // When the key is absent, the literal "raw_response" is used. getResponseMapper later
        // needs whatever is loaded here to equal some mapper's identifier.
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");



    }

    /**
     * Only a null or empty file array and a null or empty result format are rejected; sortType and
     * removeCertSign pass whatever their enabled flags say.
     */
    void validateSettings() throws InvalidSettingsException {
        if (fileInput == null || fileInput.length == 0)
            throw new InvalidSettingsException("Value for “File Input” is required.");










        if (resultFormat == null || resultFormat.isEmpty())
            throw new InvalidSettingsException("Value for “Result Format” is required.");
    }

    /**
     * Streams MAPPERS and returns the first mapper whose identifier equals resultFormat. If none
     * matches, including when resultFormat is null, orElseThrow raises NoSuchElementException.
     */
    ResponseMapper getResponseMapper() {
        var resultFormat = resultFormat();
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }
}
