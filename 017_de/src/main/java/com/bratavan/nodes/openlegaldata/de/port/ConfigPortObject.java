/*
 * Port object that carries a ConfigPortObjectSpec between nodes, and all of its state lives in
 * that spec. Because save writes nothing, load rebuilds the object solely from the spec the
 * framework passes in. The summary shown for the port is the spec's server URL.
 */
package com.bratavan.nodes.openlegaldata.de.port;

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

    public static class Serializer extends
            AbstractSimplePortObjectSerializer<ConfigPortObject> {
    }

    /**
     * Registry lookups for this class, one required and one optional, used when declaring ports.
     */
    public static final PortType TYPE = PortTypeRegistry.getInstance().getPortType(ConfigPortObject.class);
    public static final PortType TYPE_OPTIONAL = PortTypeRegistry.getInstance().getPortType(ConfigPortObject.class, true);

    private ConfigPortObjectSpec spec;

    /**
     * Leaves spec unset until load assigns it, so getSummary and getSpec depend on load or on the
     * other constructor having run.
     */
    @SuppressWarnings("unused")
    public ConfigPortObject() {
        // Required for AbstractSimplePortObject.
    }

    public ConfigPortObject(ConfigPortObjectSpec spec) {
        this.spec = spec;
    }

    @Override
    public String getSummary() {
        return spec.getUrl();
    }

    @Override
    public ConfigPortObjectSpec getSpec() {
        return spec;
    }

    @Override
    protected void save(ModelContentWO model, ExecutionMonitor exec) throws CanceledExecutionException {
        // nothing to do
    }

    /**
     * The parameter shadows the field, hence the explicit this. The cast expects the framework to
     * pass this port's own spec type.
     */
    @Override
    protected void load(ModelContentRO model, PortObjectSpec spec, ExecutionMonitor exec) throws InvalidSettingsException, CanceledExecutionException {
        this.spec = (ConfigPortObjectSpec) spec;
    }
}
