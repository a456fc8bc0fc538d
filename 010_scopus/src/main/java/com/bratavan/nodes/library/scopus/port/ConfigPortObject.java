/*
 * A port object that carries a ConfigPortObjectSpec between nodes and holds no data of its own.
 * Nodes create it directly from a spec. The framework instead uses the no-argument constructor and
 * then load, which takes the state from the spec stored next to it. The summary and getSpec both
 * read that single field.
 */
package com.bratavan.nodes.library.scopus.port;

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
 * The port object for this node contains of a {@link ConfigPortObjectSpec}.
 */
public final class ConfigPortObject extends AbstractSimplePortObject {

    /**
     * Convenience accessor for the port type.
     */
    public static final PortType TYPE =
        PortTypeRegistry.getInstance().getPortType(ConfigPortObject.class);
    /**
     * Variant of the port type for optional input ports.
     */
    public static final PortType TYPE_OPTIONAL =
        PortTypeRegistry.getInstance().getPortType(ConfigPortObject.class, true);

    /**
     * Nested serializer the framework uses to write and read this port type.
     */
    public static class Serializer
        extends
        AbstractSimplePortObjectSerializer<ConfigPortObject> {
    }

    /**
     * Null after the no-argument constructor until load sets it.
     */
    private ConfigPortObjectSpec m_spec;

    /**
     * The framework's serializer uses this constructor; getSummary dereferences m_spec, so load
     * must run before it.
     */
    public ConfigPortObject() {
    }

    public ConfigPortObject(final ConfigPortObjectSpec spec) {
        this.m_spec = spec;
    }

    @Override
    public String getSummary() {
        // The port summary is the server URL from the spec.
        return m_spec.getUrl();
    }

    @Override
    public ConfigPortObjectSpec getSpec() {
        return m_spec;
    }

    /**
     * Nothing is written here: all state lives in the spec, which is saved separately.
     */
    @Override
    protected void save(final ModelContentWO model, final ExecutionMonitor exec)
        throws CanceledExecutionException {
    }

    /**
     * The cast assumes the framework passes the spec saved for this object; a spec of another
     * class would throw ClassCastException.
     */
    @Override
    protected void load(final ModelContentRO model, final PortObjectSpec spec,
        final ExecutionMonitor exec)
        throws InvalidSettingsException, CanceledExecutionException {
        // Restores the state from the spec that was saved alongside the object.
        m_spec = (ConfigPortObjectSpec)spec;
    }
}
