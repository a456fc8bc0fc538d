/*
 * Holds the node's three settings, writes and reads them under fixed keys, and checks that each
 * one is set. It also defines the two response mappers offered in the dialog; the stored result
 * format is an identifier that getResponseMapper resolves back to one of them.
 */
package com.bratavan.nodes.sentry.v0.operation.listanorganizationreleasescommits;

import com.bratavan.nodes.sentry.v0.ResponseMapper;
import com.bratavan.nodes.sentry.v0.SimpleResponseMapper;
import com.bratavan.nodes.sentry.v0.TransformToTableMapper;

import java.util.Arrays;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.time.zoneddatetime.ZonedDateTimeCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

/**
 * Contains the settings for the KNIME node. These are filled in the node
 * dialog and allow basic access for the underlying connections and
 * configurations.
 * 
 */
class ListAnOrganizationReleasesCommitsNodeSettings {

    private static final String ORGANIZATION_ID_OR_SLUG_KEY = "organizationIdOrSlug";
    /**
     * Defaults are null, so a freshly created node fails validation until an id and a version are
     * entered.
     */
    private static final String ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE = null;
    private String organizationIdOrSlug = ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE;
    private static final String VERSION_KEY = "version";
    private static final String VERSION_DEFAULT_VALUE = null;
    private String version = VERSION_DEFAULT_VALUE;
    /**
     * The first mapper applies a Jolt shift to the JSON array: the index matched by * becomes the
     * row, so element 0's dateCreated, id and message land in rows[0][0], rows[0][1] and
     * rows[0][2], filling the Date Created, Id and Message columns. The second mapper is built
     * with only the body option.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[] {new TransformToTableMapper.Builder().useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"*\":{\"dateCreated\":\"rows[#2][0]\",\"id\":\"rows[#2][1]\",\"message\":\"rows[#2][2]\"}}}]").addBodyColumn(new DataColumnSpecCreator("Date Created", ZonedDateTimeCellFactory.TYPE).createSpec()).addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec()).addBodyColumn(new DataColumnSpecCreator("Message", StringCell.StringCellFactory.TYPE).createSpec()).build(), new SimpleResponseMapper.Builder().withBody().build()};
    private static final String RESULT_FORMAT_KEY = "resultFormat";
    /**
     * New instances default to the first, table-building mapper.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    void saveSettingsTo(NodeSettingsWO settings) {

        settings.addString(ORGANIZATION_ID_OR_SLUG_KEY, this.organizationIdOrSlug);
        settings.addString(VERSION_KEY, this.version);
        settings.addString(RESULT_FORMAT_KEY, this.resultFormat);
    }

    void loadSettingsFrom(NodeSettingsRO settings) {



        this.organizationIdOrSlug = settings.getString(ORGANIZATION_ID_OR_SLUG_KEY, ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE);
        this.version = settings.getString(VERSION_KEY, VERSION_DEFAULT_VALUE);
        // A missing key falls back to "raw_response", not to RESULT_FORMAT_DEFAULT_VALUE, so such
        // settings resolve only if some mapper carries that identifier.
        this.resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    void validateSettings() throws InvalidSettingsException {

        // Checks run in order and stop at the first failure, so with all three values empty only
        // the organization message is shown.
        if ((this.organizationIdOrSlug == null) || this.organizationIdOrSlug.isEmpty()) {
            throw new InvalidSettingsException("Value for “Organization Id or Slug” is required.");
        }
        if ((this.version == null) || this.version.isEmpty()) {
            throw new InvalidSettingsException("Value for “Version” is required.");
        }
        if ((this.resultFormat == null) || this.resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    /**
     * Accessors follow a fluent style: the no-argument form reads a field and the one-argument
     * form overwrites it without any checks.
     */
    String organizationIdOrSlug() {
        return this.organizationIdOrSlug;
    }

    void organizationIdOrSlug(String value) {
        this.organizationIdOrSlug = value;
    }
    String version() {
        return this.version;
    }

    void version(String value) {
        this.version = value;
    }



    /**
     * @return resultFormat
     */
    String resultFormat() {
        return resultFormat;
    }



    /**
     * @param resultFormat the resultFormat to set
     */
    void resultFormat(String resultFormat) {
        this.resultFormat = resultFormat;
    }


    ResponseMapper getResponseMapper() {
        String resultFormat = this.resultFormat();
        // Returns the first mapper whose identifier equals the stored format; a null or unknown
        // format matches none, and orElseThrow raises NoSuchElementException.
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }

}
