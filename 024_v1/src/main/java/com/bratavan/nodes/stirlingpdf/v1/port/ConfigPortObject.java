package com.bratavan.nodes.stirlingpdf.v1.port;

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
 * The port object used to transmit the configuration of the REST server
 *
 */
public final class ConfigPortObject extends AbstractSimplePortObject {
	
	/**
	 * Port type to register the port as a normal port. Use {@link #TYPE_OPTIONAL}
	 * if the port is optional, i.e. the node can be executed without it.
	 */
	@SuppressWarnings("hiding")
	public static final PortType TYPE = PortTypeRegistry.getInstance().getPortType(ConfigPortObject.class);

	/**
	 * Port type to register the port as an optional port.
	 */
	@SuppressWarnings("hiding")
	public static final PortType TYPE_OPTIONAL = PortTypeRegistry.getInstance()
			.getPortType(ConfigPortObject.class, true);

	/** Specification of this port. */
	private ConfigPortObjectSpec spec;

	/**
	 * Serializer of the port object.
	 */
	public static class Serializer extends AbstractSimplePortObjectSerializer<ConfigPortObject> {
	}

	/** Constructor used for deserialization. */
	public ConfigPortObject() {
	}

	/**
	 * @param spec of this port
	 */
	public ConfigPortObject(final ConfigPortObjectSpec spec) {
		// A null spec is stored as given. getSummary() would then throw.
		this.spec = spec;
	}

	/** {@inheritDoc} */
	@Override
	public String getSummary() {
		// spec is null after the no-argument constructor until load() runs.
		return spec.getUrl();
	}

	/** {@inheritDoc} */
	@Override
	public ConfigPortObjectSpec getSpec() {
		return this.spec;
	}

	/** {@inheritDoc} */
	@Override
	protected void save(final ModelContentWO rootModel, final ExecutionMonitor exec) throws CanceledExecutionException {
	}

	/** {@inheritDoc} */
	@Override
	protected void load(final ModelContentRO rootModel, final PortObjectSpec spec, final ExecutionMonitor exec)
			throws InvalidSettingsException, CanceledExecutionException {
		// save() writes nothing, so the spec is the whole state. A spec of any other type fails
		// this cast.
		this.spec = (ConfigPortObjectSpec) spec;
	}
}
