/*
 * Carries connection settings between nodes as a port object whose only state is its
 * ConfigPortObjectSpec. Saving writes nothing, and loading takes the spec the framework passes in,
 * so everything a downstream node needs must be held in the spec.
 */
package com.bratavan.nodes.jira.v3.port;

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
 * Port object that holds only its spec; save writes nothing and load takes all state from the spec
 * it is given.
 */
public final class ConfigPortObject extends AbstractSimplePortObject {

	/**
	 * Mandatory and optional port types for this class; the boolean argument selects the optional
	 * variant.
	 */
	public static final PortType TYPE =
			PortTypeRegistry.getInstance().getPortType(ConfigPortObject.class);

	public static final PortType TYPE_OPTIONAL =
			PortTypeRegistry.getInstance().getPortType(ConfigPortObject.class, true);

	/**
	 * Null after the no-arg constructor until load sets it.
	 */
	private ConfigPortObjectSpec spec;

	public static class Serializer extends AbstractSimplePortObjectSerializer<ConfigPortObject> {
	}

	/**
	 * Lets the serializer create an empty instance before load fills in the spec.
	 */
	public ConfigPortObject() {
	}

	public ConfigPortObject(ConfigPortObjectSpec spec) {
		this.spec = spec;
	}

	/**
	 * Returns the spec's URL, so after the no-arg constructor it needs load to have run first.
	 */
	public String getSummary() {
		return spec.getUrl();
	}

	@Override
	public ConfigPortObjectSpec getSpec() {
		return spec;
	}

	@Override
	protected void save(ModelContentWO model, ExecutionMonitor exec)
			throws CanceledExecutionException {
		// No-op
	}

	@Override
	protected void load(ModelContentRO model, PortObjectSpec spec, ExecutionMonitor exec)
			throws InvalidSettingsException, CanceledExecutionException {
		// A spec of any other type makes this cast throw ClassCastException.
		this.spec = (ConfigPortObjectSpec) spec;
	}
}
