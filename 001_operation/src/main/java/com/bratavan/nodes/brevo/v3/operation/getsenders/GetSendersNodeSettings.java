/*
 * Holds the senders request options (an ip filter and a domain filter, each with an enabled flag)
 * plus the result format identifier. It saves them to node settings under fixed keys, restores
 * them with fallbacks, and getResponseMapper resolves the identifier to a MAPPERS entry.
 */
package com.bratavan.nodes.brevo.v3.operation.getsenders;

import com.bratavan.nodes.brevo.v3.ResponseMapper;
import com.bratavan.nodes.brevo.v3.SimpleResponseMapper;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class GetSendersNodeSettings {

    // Ip
    private static final String IP_KEY = "ip";
    /**
     * Null default: until set, ip is null and is saved as a null string entry.
     */
    private static final String IP_DEFAULT_VALUE = null;

    private String ip = IP_DEFAULT_VALUE;
    private static final String IP_ENABLED_KEY = "ipEnabled";

    private boolean ipEnabled = false;

    // Domain
    private static final String DOMAIN_KEY = "domain";
    private static final String DOMAIN_DEFAULT_VALUE = null;

    private String domain = DOMAIN_DEFAULT_VALUE;
    private static final String DOMAIN_ENABLED_KEY = "domainEnabled";

    private boolean domainEnabled = false;

    // Result format
    final static ResponseMapper[] MAPPERS = {
            new SimpleResponseMapper.Builder()
                    .withBody()
                    .build() };

    private static final String RESULT_FORMAT_KEY = "resultFormat";
    /**
     * Default is the identifier of the first and only mapper; MAPPERS must be initialized above
     * this line.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    /**
     * Values are written even when their flags are off, so they survive being disabled.
     */
    void saveSettingsTo(final NodeSettingsWO settings) {
        settings.addString(IP_KEY, ip);
        settings.addBoolean(IP_ENABLED_KEY, ipEnabled);
        settings.addString(DOMAIN_KEY, domain);
        settings.addBoolean(DOMAIN_ENABLED_KEY, domainEnabled);
        settings.addString(RESULT_FORMAT_KEY, resultFormat);
    }

    /**
     * Absent keys fall back to defaults; resultFormat falls back to the literal "raw_response".
     */
    void loadSettingsFrom(final NodeSettingsRO settings) {
        ip = settings.getString(IP_KEY, IP_DEFAULT_VALUE);
        ipEnabled = settings.getBoolean(IP_ENABLED_KEY, false);
        domain = settings.getString(DOMAIN_KEY, DOMAIN_DEFAULT_VALUE);
        domainEnabled = settings.getBoolean(DOMAIN_ENABLED_KEY, false);
        resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    /**
     * Only resultFormat is required; ip and domain are not checked even when enabled.
     */
    void validateSettings() throws InvalidSettingsException {
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    String ip() {
        return ip;
    }

    void ip(final String value) {
        ip = value;
    }

    boolean ipEnabled() {
        return ipEnabled;
    }

    void ipEnabled(final boolean value) {
        this.ipEnabled = value;
    }

    String domain() {
        return domain;
    }

    void domain(final String value) {
        domain = value;
    }

    boolean domainEnabled() {
        return domainEnabled;
    }

    void domainEnabled(final boolean value) {
        this.domainEnabled = value;
    }

    String resultFormat() {
        return resultFormat;
    }

    void resultFormat(final String value) {
        resultFormat = value;
    }

    /**
     * Throws NoSuchElementException when no mapper identifier equals the stored format; a null
     * format matches none.
     */
    ResponseMapper getResponseMapper() {
        final var resultFormat = resultFormat();
        return Arrays.stream(MAPPERS)
                .filter(m -> m.identifier().equals(resultFormat))
                .findFirst()
                .orElseThrow();
    }
}
