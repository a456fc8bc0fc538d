/*
 * Wraps a ConfigPortObjectSpec as a port object so that the connection settings, a server URL and
 * a list of interceptors, can pass between nodes. All state lives in the spec: save writes
 * nothing, and load just adopts the spec the framework passes in. The object is therefore rebuilt
 * from the spec alone.
 */
package com.bratavan.nodes.deepl.v2.port;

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

    /**
     * Empty subclass; the generic base class supplies the serialisation of the port object.
     */
    public static class Serializer extends AbstractSimplePortObjectSerializer<ConfigPortObject> {
    }

    public static final PortType TYPE = PortTypeRegistry.getInstance().getPortType(ConfigPortObject.class);

    /**
     * The same port type flagged as optional, for inputs that may stay unconnected.
     */
    public static final PortType TYPE_OPTIONAL = PortTypeRegistry.getInstance().getPortType(ConfigPortObject.class,
            true);

    private ConfigPortObjectSpec spec;

    /**
     * No-argument constructor that leaves the spec unset until load fills it in.
     */
    public ConfigPortObject() {
    }

    public ConfigPortObject(final ConfigPortObjectSpec spec) {
        this.spec = spec;
    }

    @Override
    public String getSummary() {
        // The summary is just the spec's server URL.
        return spec.getUrl();
    }

    @Override
    public ConfigPortObjectSpec getSpec() {
        return spec;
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
