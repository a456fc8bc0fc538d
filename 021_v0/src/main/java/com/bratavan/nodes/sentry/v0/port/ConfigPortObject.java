/*
 * Carries a ConfigPortObjectSpec from node to node and holds no data of its own. save writes
 * nothing and load only keeps the spec it is given, so the port's whole state lives in the spec.
 * getSummary shows the spec's URL.
 */
package com.bratavan.nodes.sentry.v0.port;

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

    public static final PortType TYPE = PortTypeRegistry.getInstance().getPortType(ConfigPortObject.class);

    /**
     * The true argument registers the optional form of this port type, for inputs that may stay
     * unconnected.
     */
    public static final PortType TYPE_OPTIONAL = PortTypeRegistry.getInstance().getPortType(ConfigPortObject.class, true);

    private ConfigPortObjectSpec spec;

    public static class Serializer extends AbstractSimplePortObjectSerializer<ConfigPortObject> {}

    /**
     * This leaves spec null until load assigns it.
     */
    public ConfigPortObject() {
        // nothing to do in default constructor for transient port objects
    }

    public ConfigPortObject(ConfigPortObjectSpec spec) {
        this.spec = spec;
    }

    public String getSummary() {
        return spec.getUrl();
    }

    @Override
    public ConfigPortObjectSpec getSpec() {
        return spec;
    }

    @Override
    protected void save(final ModelContentWO model, final ExecutionMonitor exec) throws CanceledExecutionException {
        // nothing to do in save for transient port objects
    }

    @Override
    protected void load(final ModelContentRO model, final PortObjectSpec spec, final ExecutionMonitor exec)
            throws InvalidSettingsException, CanceledExecutionException {
        // The cast requires the spec handed in to be a ConfigPortObjectSpec; any other type throws
        // ClassCastException.
        this.spec = (ConfigPortObjectSpec) spec;
    }
}
