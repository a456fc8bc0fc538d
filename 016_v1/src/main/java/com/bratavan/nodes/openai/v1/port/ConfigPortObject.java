package com.bratavan.nodes.openai.v1.port;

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
 * The port object used to declare this port type.
 */
public final class ConfigPortObject extends AbstractSimplePortObject {

    /**
     * Defines the type for this port.
     */
    public static final PortType TYPE = PortTypeRegistry.getInstance().getPortType(ConfigPortObject.class);

    /**
     * This port type is used if the port is optional.
     */
    public static final PortType TYPE_OPTIONAL = PortTypeRegistry.getInstance().getPortType(ConfigPortObject.class, true);

    /**
     * The serializer used to save and load the port object.
     */
    public static class Serializer extends AbstractSimplePortObjectSerializer<ConfigPortObject> {
    }

    /**
     * This is null between the no-arg constructor and load. Until then, getSummary throws
     * NullPointerException.
     */
    private ConfigPortObjectSpec m_spec;


    /**
     * This constructor is used while loading the port object; the spec is set in {@link #load}.
     */
    public ConfigPortObject() {
    }

    /**
     * Creates a port object with the given spec.
     *
     * @param spec The spec to attach to the port object.
     */
    public ConfigPortObject(final ConfigPortObjectSpec spec) {
        m_spec = spec;
    }

    /**
     * Return a string description of the data this port object contains.
     *
     * @return the summary.
     */
    public String getSummary() {
        // The summary shown for the port is just the server URL.
        return m_spec.getUrl();
    }

    /**
     * Return the spec of this port object.
     *
     * @return the spec of this port object.
     */
    @Override
    public ConfigPortObjectSpec getSpec() {
        return m_spec;
    }

    /**
     * Nothing is written here. All state lives in the spec, which the framework saves separately
     * and passes back to load.
     */
    @Override
    protected void save(final ModelContentWO model, final ExecutionMonitor exec) throws CanceledExecutionException {
    }

    @Override
    protected void load(final ModelContentRO model, final PortObjectSpec spec, final ExecutionMonitor exec)
        throws InvalidSettingsException, CanceledExecutionException {
        // The spec must be a ConfigPortObjectSpec. Any other spec type fails here with
        // ClassCastException.
        m_spec = (ConfigPortObjectSpec)spec;
    }

}
