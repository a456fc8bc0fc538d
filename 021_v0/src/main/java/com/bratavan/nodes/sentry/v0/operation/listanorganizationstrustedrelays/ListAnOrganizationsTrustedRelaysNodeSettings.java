/*
 * Holds the node's two settings, the organization id or slug and the result format identifier,
 * along with the response mappers the format selects from. Values are stored under fixed keys.
 * validateSettings requires both values to be non-empty, and getResponseMapper resolves the
 * identifier to one of MAPPERS.
 */
package com.bratavan.nodes.sentry.v0.operation.listanorganizationstrustedrelays;

import com.bratavan.nodes.sentry.v0.ResponseMapper;
import com.bratavan.nodes.sentry.v0.SimpleResponseMapper;
import com.bratavan.nodes.sentry.v0.TransformToTableMapper;

import java.util.Arrays;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.StringCell;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class ListAnOrganizationsTrustedRelaysNodeSettings {
    private static final String ORGANIZATION_ID_OR_SLUG_KEY = "organizationIdOrSlug";
    private static final String ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE = null;
    private String organizationIdOrSlug = ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE;
    /**
     * The first mapper applies a Jolt shift that puts each element of the top-level JSON array
     * into rows[its index], with relayId, version, publicKey, firstSeen and lastSeen as columns 0
     * to 4. For example, [{"relayId":"r1","version":"2"}] yields row 0 with Relay Id r1 and
     * Version 2. The addBodyColumn order lines up with these indexes. The second mapper is built
     * with the body only.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[] { //
            new TransformToTableMapper.Builder() //
                    .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"*\":{\"relayId\":\"rows[#2][0]\",\"version\":\"rows[#2][1]\",\"publicKey\":\"rows[#2][2]\",\"firstSeen\":\"rows[#2][3]\",\"lastSeen\":\"rows[#2][4]\"}}}]") //
                    .addBodyColumn(new DataColumnSpecCreator("Relay Id", StringCell.StringCellFactory.TYPE).createSpec()) //
                    .addBodyColumn(new DataColumnSpecCreator("Version", StringCell.StringCellFactory.TYPE).createSpec()) //
                    .addBodyColumn(new DataColumnSpecCreator("Public Key", StringCell.StringCellFactory.TYPE).createSpec()) //
                    .addBodyColumn(new DataColumnSpecCreator("First Seen", StringCell.StringCellFactory.TYPE).createSpec()) //
                    .addBodyColumn(new DataColumnSpecCreator("Last Seen", StringCell.StringCellFactory.TYPE).createSpec()) //
                    .build(), //
            new SimpleResponseMapper.Builder() //
                    .withBody() //
                    .build()};

    private static final String RESULT_FORMAT_KEY = "resultFormat";
    /**
     * The default selects the first mapper, the table transform.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addString(ORGANIZATION_ID_OR_SLUG_KEY, organizationIdOrSlug);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    void loadSettingsFrom(final NodeSettingsRO settings) {
        organizationIdOrSlug = settings.getString(ORGANIZATION_ID_OR_SLUG_KEY, ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE);
        // A missing organization key gives null, which validateSettings rejects. A missing format
        // key gives "raw_response", which getResponseMapper then looks for among the MAPPERS
        // identifiers.
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    void validateSettings() throws InvalidSettingsException {
        if ((organizationIdOrSlug == null) || organizationIdOrSlug.isEmpty()) {
            throw new InvalidSettingsException("Value for “Organization Id or Slug” is required.");
        }
        if ((resultFormat == null) || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    String organizationIdOrSlug() {
        return organizationIdOrSlug;
    }

    void organizationIdOrSlug(final String value) {
        this.organizationIdOrSlug = value;
    }
    
    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(final String value) {
        this.resultFormat = value;
    }

    ResponseMapper getResponseMapper() {
        final String resultFormat = resultFormat();
        // The stored identifier is compared with each mapper's identifier in array order, and the
        // first match wins. If none matches, including when the format is null, orElseThrow raises
        // NoSuchElementException.
        return Arrays.stream(MAPPERS) //
                .filter(m -> m.identifier().equals(resultFormat)) //
                .findFirst() //
                .orElseThrow();
    }
}
