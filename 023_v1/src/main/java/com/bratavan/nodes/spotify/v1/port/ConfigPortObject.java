/*
 * Carries a ConfigPortObjectSpec from node to node as a port object that holds nothing beyond that
 * spec. The nested Serializer lets the framework persist it. Because save stores nothing, load
 * rebuilds the object only from the spec it is handed, so after loading the object and its spec
 * are the same reference.
 */
package com.bratavan.nodes.spotify.v1.port;

import org.knime.core.node.CanceledExecutionException;
import org.knime.core.node.ExecutionMonitor;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.ModelContentRO;
import org.knime.core.node.ModelContentWO;
import org.knime.core.node.port.AbstractSimplePortObject;
import org.knime.core.node.port.PortObjectSpec;
import org.knime.core.node.port.PortType;
import org.knime.core.node.port.PortTypeRegistry;

/**
 * Port object whose whole content is its spec. save writes nothing, so all state travels in the
 * ConfigPortObjectSpec.
 */
public final class ConfigPortObject extends AbstractSimplePortObject {

    public static class Serializer extends AbstractSimplePortObjectSerializer<ConfigPortObject> {
    }

    public static final PortType TYPE = PortTypeRegistry.getInstance().getPortType(ConfigPortObject.class);
    /**
     * The optional variant lets a node leave this input unconnected.
     */
    public static final PortType TYPE_OPTIONAL = PortTypeRegistry.getInstance().getPortType(ConfigPortObject.class, true);
    private ConfigPortObjectSpec m_spec;

    /**
     * The framework uses this before load. m_spec stays null until load assigns it, so getSummary
     * and getSpec must not be called before then.
     */
    public ConfigPortObject() {
    }

    public ConfigPortObject(ConfigPortObjectSpec spec) {
        m_spec = spec;
    }

    @Override
    public String getSummary() {
        // The summary shown for the port is just the server URL of the spec.
        return m_spec.getUrl();
    }

    @Override
    public ConfigPortObjectSpec getSpec() {
        return m_spec;
    }

    @Override
    protected void save(ModelContentWO model, ExecutionMonitor exec) throws CanceledExecutionException {
    }

    @Override
    protected void load(ModelContentRO model, PortObjectSpec spec, ExecutionMonitor exec) throws InvalidSettingsException, CanceledExecutionException {
        // Restores state from the spec alone, since save stores nothing in the model.
        m_spec = (ConfigPortObjectSpec) spec;
    }
}
