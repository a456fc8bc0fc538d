/*
 * Holds the node's parameters: the file path, three optional IDs each with an enabled flag, and
 * the result-format identifier. It moves them to and from KNIME settings under fixed keys. Dialog
 * and model each own an instance, which they either fill, validate and save, or load and read
 * back. getResponseMapper turns the stored identifier into one of the MAPPERS entries.
 */
package com.bratavan.nodes.brevo.v3.operation.postcrmfiles;

import com.bratavan.nodes.brevo.v3.ResponseMapper;
import com.bratavan.nodes.brevo.v3.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class PostCrmFilesNodeSettings {

    // PARAM FILE ==========================================

    private static final String FILE_KEY = "file";
    /**
     * With a null default, a new node has no file, and validateSettings rejects it until one is
     * chosen.
     */
    private static final String FILE_DEFAULT_VALUE = null;

    private String file = FILE_DEFAULT_VALUE;

    // PARAM DEALID ==========================================

    private static final String DEAL_ID_KEY = "dealId";
    private static final String DEAL_ID_DEFAULT_VALUE = null;

    private String dealId = DEAL_ID_DEFAULT_VALUE;

    private static final String DEAL_ID_ENABLED_KEY = "dealIdEnabled";

    private boolean dealIdEnabled = false;

    // PARAM CONTACTID ==========================================

    private static final String CONTACT_ID_KEY = "contactId";
    /**
     * The null minimum and maximum are passed to the dialog spinner, leaving it unbounded.
     */
    static final Integer CONTACT_ID_DEFAULT_VALUE = 0;
    static final Integer CONTACT_ID_MINIMUM_VALUE = null;
    static final Integer CONTACT_ID_MAXIMUM_VALUE = null;

    /**
     * Stored as a primitive int, so the Integer default is unboxed here and null cannot be held.
     */
    private int contactId = CONTACT_ID_DEFAULT_VALUE;

    private static final String CONTACT_ID_ENABLED_KEY = "contactIdEnabled";

    private boolean contactIdEnabled = false;

    // PARAM COMPANYID ==========================================

    private static final String COMPANY_ID_KEY = "companyId";
    private static final String COMPANY_ID_DEFAULT_VALUE = null;

    private String companyId = COMPANY_ID_DEFAULT_VALUE;

    private static final String COMPANY_ID_ENABLED_KEY = "companyIdEnabled";

    private boolean companyIdEnabled = false;

    // PARAM RESULTFORMAT ==========================================

    static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
            new SimpleResponseMapper.Builder().withBody().build()
    };

    private static final String RESULT_FORMAT_KEY = "resultFormat";
    /**
     * The first mapper is the default, so a new node starts with the only listed format.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    // ACCESSORS ==========================================

    void saveSettingsTo(final NodeSettingsWO settings) {
        // Every value is written, including IDs whose flag is off, so re-enabling an ID restores
        // its earlier value.
        settings.addString(FILE_KEY, file);
        settings.addString(DEAL_ID_KEY, dealId);
        settings.addBoolean(DEAL_ID_ENABLED_KEY, dealIdEnabled);
        settings.addInt(CONTACT_ID_KEY, contactId);
        settings.addBoolean(CONTACT_ID_ENABLED_KEY, contactIdEnabled);
        settings.addString(COMPANY_ID_KEY, companyId);
        settings.addBoolean(COMPANY_ID_ENABLED_KEY, companyIdEnabled);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    void loadSettingsFrom(final NodeSettingsRO settings) {
        // Each key has a fallback, so settings that lack a key still load without error.
        file = settings.getString(FILE_KEY, FILE_DEFAULT_VALUE);
        dealId = settings.getString(DEAL_ID_KEY, DEAL_ID_DEFAULT_VALUE);
        dealIdEnabled = settings.getBoolean(DEAL_ID_ENABLED_KEY, false);
        contactId = settings.getInt(CONTACT_ID_KEY, CONTACT_ID_DEFAULT_VALUE);
        contactIdEnabled = settings.getBoolean(CONTACT_ID_ENABLED_KEY, false);
        companyId = settings.getString(COMPANY_ID_KEY, COMPANY_ID_DEFAULT_VALUE);
        companyIdEnabled = settings.getBoolean(COMPANY_ID_ENABLED_KEY, false);
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    void validateSettings() throws InvalidSettingsException {
        // Only the file and result format are checked; the IDs are optional and not validated, and
        // neither is whether the file exists.
        if (this.file == null || this.file.isEmpty()) throw new InvalidSettingsException("Value for “File” is required.");
        if (this.resultFormat == null || this.resultFormat.isEmpty()) throw new InvalidSettingsException("Value for “Result Format” is required.");
    }

    String file() { return file; }

    void file(String value) { this.file = value; }

    String dealId() { return dealId; }

    void dealId(String value) { this.dealId = value; }

    boolean dealIdEnabled() { return dealIdEnabled; }

    void dealIdEnabled(boolean value) { this.dealIdEnabled = value; }

    int contactId() { return contactId; }

    void contactId(int value) { this.contactId = value; }

    boolean contactIdEnabled() { return contactIdEnabled; }

    void contactIdEnabled(boolean value) { this.contactIdEnabled = value; }

    String companyId() { return companyId; }

    void companyId(String value) { this.companyId = value; }

    boolean companyIdEnabled() { return companyIdEnabled; }

    void companyIdEnabled(boolean value) { this.companyIdEnabled = value; }

    String resultFormat() { return resultFormat; }

    void resultFormat(String value) { this.resultFormat = value; }

    ResponseMapper getResponseMapper() {
        final String resultFormat = resultFormat();
        // Linear search for the first mapper whose identifier equals the stored string;
        // orElseThrow raises NoSuchElementException if none matches.
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }
}
