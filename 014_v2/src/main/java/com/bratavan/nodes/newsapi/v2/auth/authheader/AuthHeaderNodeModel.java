/*
 * Node with no inputs that outputs a configuration port object carrying an auth-header interceptor
 * entry. configure and execute both call createSpec, which starts from
 * ConfigPortObjectSpec.getOrDefault(null) and appends an InterceptorConfig. That config holds the
 * "auth_header" identifier and an ApiKeyAuthData with the current key. The key moves only through
 * AuthHeaderNodeSettings: the dialog writes it, loadValidatedSettingsFrom reads it back, and
 * createSpec copies it. No internals are saved or loaded.
 */
package com.bratavan.nodes.newsapi.v2.auth.authheader;

import com.bratavan.nodes.newsapi.v2.auth.authheader.AuthHeaderInterceptorFactory.ApiKeyAuthData;
import com.bratavan.nodes.newsapi.v2.port.ConfigPortObject;
import com.bratavan.nodes.newsapi.v2.port.ConfigPortObjectSpec;
import com.bratavan.nodes.newsapi.v2.port.ConfigPortObjectSpec.InterceptorConfig;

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

class AuthHeaderNodeModel extends NodeModel {

    private final AuthHeaderNodeSettings nodeSettings = new AuthHeaderNodeSettings();

    protected AuthHeaderNodeModel() {
        // No input ports and one output port of the configuration type.
        super(new PortType[0], new PortType[] { ConfigPortObject.TYPE });
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
        // Builds the same spec as configure, read from the settings at run time and wrapped in a
        // port object.
        return new PortObject[] { new ConfigPortObject(createSpec(null)) };
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        return new PortObjectSpec[] { createSpec(null) };
    }

    private ConfigPortObjectSpec createSpec(final ConfigPortObjectSpec inSpec) {
        // Both callers pass null because the node has no input spec to extend.
        final ConfigPortObjectSpec spec = ConfigPortObjectSpec.getOrDefault(inSpec);

        final ApiKeyAuthData data = new ApiKeyAuthData();
        data.apiKey = nodeSettings.apiKey();

        // The identifier lets AuthHeaderInterceptorFactory, which is built for ApiKeyAuthData,
        // take up this entry.
        return spec.append(new InterceptorConfig(AuthHeaderInterceptorFactory.IDENTIFIER, data));
    }

    @Override
    protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
    }

    @Override
    protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec)
            throws IOException, CanceledExecutionException {
    }

    @Override
    protected void saveSettingsTo(final NodeSettingsWO settings) {
        nodeSettings.saveSettingsTo(settings);
    }

    @Override
    protected void validateSettings(final NodeSettingsRO settings) throws InvalidSettingsException {
    }

    @Override
    protected void loadValidatedSettingsFrom(final NodeSettingsRO settings) throws InvalidSettingsException {
        nodeSettings.loadSettingsFrom(settings);
    }

    @Override
    protected void reset() {
    }
}
