/*
 * Builds the outgoing configuration port spec for a node with no inputs. The spec carries the
 * client ID, client secret, refresh token and scopes from the node settings as an interceptor
 * entry. Both configure and execute call createSpec with a null input spec, so a missing
 * credential fails at configure time and the executed port object wraps the same spec. Settings
 * reach the shared Oauth20NodeSettings instance only through loadValidatedSettingsFrom, and
 * saveSettingsTo writes them back from it.
 */
package com.bratavan.nodes.spotify.v1.auth.oauth20;

import com.bratavan.nodes.spotify.v1.port.ConfigPortObject;
import com.bratavan.nodes.spotify.v1.port.ConfigPortObjectSpec;

import java.io.File;
import java.io.IOException;

import org.knime.core.node.CanceledExecutionException;
import org.knime.core.node.ExecutionContext;
import org.knime.core.node.ExecutionMonitor;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeModel;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.port.PortObject;
import org.knime.core.node.port.PortObjectSpec;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeModel</code> for the OAuth 2.0 authorization node.
 * Authorizes calls to Spotify Web API endpoints.
 */
class Oauth20NodeModel extends NodeModel {

    /**
     * Single settings holder read by createSpec; its values change only when the framework loads
     * validated settings.
     */
    private final Oauth20NodeSettings nodeSettings = new Oauth20NodeSettings();

    /**
     * Constructor for the node model.
     */
    protected Oauth20NodeModel() {
        // no incoming port and one outgoing config port
        super(new PortType[0], new PortType[]{ConfigPortObject.TYPE});
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObject[] execute(final PortObject[] inData,
                                   final ExecutionContext exec) throws Exception {
        // The port object holds only the spec, so no network call is made here; any failing check
        // in createSpec surfaces as an execution error.
        return new PortObject[]{new ConfigPortObject(createSpec(null))};
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs)
            throws InvalidSettingsException {
        // Running the same checks here means an incomplete configuration stops the node before it
        // can be executed.
        return new PortObjectSpec[]{createSpec(null)};
    }

    /**
     * Copies settings into a fresh Oauth20Data and rejects a null or empty client ID, client
     * secret or refresh token, checked in that order, so only the first missing value is named in
     * the error.
     */
    private ConfigPortObjectSpec createSpec(final ConfigPortObjectSpec inSpec) throws InvalidSettingsException {
        var data = new Oauth20InterceptorFactory.Oauth20Data();
        data.clientId = nodeSettings.clientId();
        if (data.clientId == null || data.clientId.isEmpty()) {
            throw new InvalidSettingsException("Missing Client ID. Please configure the node.");
        }
        data.clientSecret = nodeSettings.clientSecret();
        if (data.clientSecret == null || data.clientSecret.isEmpty()) {
            throw new InvalidSettingsException("Missing Client Secret. Please configure the node.");
        }
        data.refreshToken = nodeSettings.refreshToken();
        if (data.refreshToken == null || data.refreshToken.isEmpty()) {
            throw new InvalidSettingsException("Missing refresh token. Please configure the node.");
        }
        // Scopes are copied without any check, so an empty array passes through to the spec.
        data.scopes = nodeSettings.scope();
        // Both callers pass null, so the base spec is whatever getOrDefault returns for null; the
        // entry appended to it is tagged with the identifier oauth_2_0.
        final var spec = ConfigPortObjectSpec.getOrDefault(inSpec);
        return spec.append(new ConfigPortObjectSpec.InterceptorConfig("oauth_2_0", data));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadInternals(final File internDir,
                                 final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveInternals(final File internDir,
                                 final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {
        // Writes every field of the holder, including the access token and expiry value that
        // createSpec never reads.
        nodeSettings.saveSettingsTo(settings);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void validateSettings(final NodeSettingsRO settings)
            throws InvalidSettingsException {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings)
            throws InvalidSettingsException {
        // Nothing is checked on load because validateSettings is empty; the required-value checks
        // run later in createSpec.
        nodeSettings.loadSettingsFrom(settings);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void reset() {
    }
}
