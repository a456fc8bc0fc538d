/*
 * Wraps a ConfigPortObjectSpec as a KNIME port object so the configuration can flow between nodes.
 * The object holds no data beyond its spec, so save writes nothing and load only adopts the spec
 * the framework passes in. TYPE and TYPE_OPTIONAL are the registered port types that nodes use to
 * declare required or optional ports.
 */
package com.bratavan.nodes.runner.port;

import org.knime.core.node.CanceledExecutionException;
import org.knime.core.node.ExecutionMonitor;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.ModelContentRO;
import org.knime.core.node.ModelContentWO;
import org.knime.core.node.port.AbstractSimplePortObject;
import org.knime.core.node.port.PortObjectSpec;
import org.knime.core.node.port.PortType;
import org.knime.core.node.port.PortTypeRegistry;

public final class ConfigPortObject extends AbstractSimplePortObject {

    public static class Serializer extends AbstractSimplePortObjectSerializer<ConfigPortObject> {
    }

    public static final PortType TYPE = PortTypeRegistry.getInstance().getPortType(ConfigPortObject.class);

    public static final PortType TYPE_OPTIONAL = PortTypeRegistry.getInstance().getPortType(ConfigPortObject.class, true);

    private ConfigPortObjectSpec spec;

    /**
     * Used for deserialization; spec stays null until load runs, so getSummary and getSpec need
     * load to have been called first.
     */
    public ConfigPortObject() {
    }

    public ConfigPortObject(final ConfigPortObjectSpec spec) {
        this.spec = spec;
    }

    @Override
    public String getSummary() {
        return spec.getUrl();
    }

    @Override
    public ConfigPortObjectSpec getSpec() {
        return this.spec;
    }

    @Override
    protected void save(final ModelContentWO model, final ExecutionMonitor exec) throws CanceledExecutionException {

    }

    @Override
    protected void load(final ModelContentRO model, final PortObjectSpec spec, final ExecutionMonitor exec)
            throws InvalidSettingsException, CanceledExecutionException {
        this.spec = (ConfigPortObjectSpec) spec;
    }
}
