/*
 * Node model that takes an optional incoming ConfigPortObject and emits it with one more timeout
 * interceptor appended. configure and execute both build the output through createSpec, so the
 * spec they produce is identical. If nothing is connected, the node starts from the default spec.
 * The timeouts come from TimeoutNodeSettings, which is loaded from and saved to the node settings.
 */
package com.bratavan.nodes.spoonacular.timeout;

import com.bratavan.nodes.spoonacular.port.ConfigPortObject;
import com.bratavan.nodes.spoonacular.port.ConfigPortObjectSpec;

import java.io.File;
import java.io.IOException;
import java.util.Optional;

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

class TimeoutNodeModel extends NodeModel {

    private final TimeoutNodeSettings nodeSettings = new TimeoutNodeSettings();

    protected TimeoutNodeModel() {
        // The input is TYPE_OPTIONAL, so it may be unconnected, but the output is always produced.
        super(new PortType[]{ConfigPortObject.TYPE_OPTIONAL}, new PortType[]{ConfigPortObject.TYPE});
    }

    @Override
    protected PortObject[] execute(final PortObject[] inObjects, final ExecutionContext exec) throws Exception {
        // When the optional port is unconnected, inObjects[0] is null. The mapping then yields
        // null, and createSpec falls back to the default spec.
        final PortObjectSpec spec = Optional.ofNullable(inObjects[0]).map(PortObject::getSpec).orElse(null);
        return new PortObject[]{new ConfigPortObject(createSpec((ConfigPortObjectSpec) spec))};
    }

    @Override
    protected PortObjectSpec[] configure(final PortObjectSpec[] inSpecs) throws InvalidSettingsException {
        // inSpecs[0] is null when nothing is connected, and getOrDefault in createSpec handles
        // that case.
        return new PortObjectSpec[]{createSpec((ConfigPortObjectSpec) inSpecs[0])};
    }

    /**
     * For example, settings of 5/30/30 with no input give the default URL and one interceptor:
     * "timeout" with connect=5, read=30, write=30. Chaining two timeout nodes appends two entries,
     * and the later one runs later in the chain.
     */
    private ConfigPortObjectSpec createSpec(final ConfigPortObjectSpec inSpec) {
        ConfigPortObjectSpec spec = ConfigPortObjectSpec.getOrDefault(inSpec);
        final TimeoutInterceptorFactory.TimeoutData data = new TimeoutInterceptorFactory.TimeoutData();
        data.connectTimeout = nodeSettings.connectTimeout();
        data.readTimeout = nodeSettings.readTimeout();
        data.writeTimeout = nodeSettings.writeTimeout();
        return spec.append(new ConfigPortObjectSpec.InterceptorConfig(TimeoutInterceptorFactory.IDENTIFIER, data));
    }

    @Override
    protected void loadInternals(final File nodeInternDir, final ExecutionMonitor exec) throws IOException, CanceledExecutionException {
    }

    @Override
    protected void saveInternals(final File nodeInternDir, final ExecutionMonitor exec) throws IOException, CanceledExecutionException {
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
