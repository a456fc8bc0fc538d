/*
 * Node model with no input ports and one output port carrying a ConfigPortObjectSpec. Both
 * configure and execute build that spec through createSpec. It wraps the stored API key in
 * ApiKeyAuthData and appends it as an interceptor config tagged with
 * ApiKeySchemeInterceptorFactory.IDENTIFIER. That identifier pairs the data with that factory,
 * whose interceptor sends the key in the x-api-key header. The key comes from
 * ApiKeySchemeNodeSettings, filled by loadValidatedSettingsFrom.
 */
package com.bratavan.nodes.spoonacular.auth.apikeyscheme;

import com.bratavan.nodes.spoonacular.port.ConfigPortObject;
import com.bratavan.nodes.spoonacular.port.ConfigPortObjectSpec;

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

class ApiKeySchemeNodeModel extends NodeModel {


    private final ApiKeySchemeNodeSettings nodeSettings;


    protected ApiKeySchemeNodeModel() {
        super(new PortType[0], new PortType[] {
                ConfigPortObject.TYPE
        });
        // Initialize nodeSettings
        this.nodeSettings = new ApiKeySchemeNodeSettings();

    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {

        // Execution builds the same spec as configure, so the output object matches the spec
        // announced during configuration.
        return new PortObject[] {
                new ConfigPortObject(createSpec(null)) };
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {

        return new PortObjectSpec[]{createSpec(null)};
    }

    /**
     * Every caller passes null, since the node has no input spec to extend; getOrDefault supplies
     * the spec that the key config is appended to.
     */
    private ConfigPortObjectSpec createSpec(final ConfigPortObjectSpec inSpec) {
        final ConfigPortObjectSpec spec = ConfigPortObjectSpec.getOrDefault(inSpec);
        final ApiKeySchemeInterceptorFactory.ApiKeyAuthData data = new ApiKeySchemeInterceptorFactory.ApiKeyAuthData();
        // The key is read on each call, so the spec reflects the most recently loaded settings; it
        // stays null until settings are loaded.
        data.apiKey = nodeSettings.apiKey();
        return spec.append(new ConfigPortObjectSpec.InterceptorConfig(ApiKeySchemeInterceptorFactory.IDENTIFIER, data));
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
