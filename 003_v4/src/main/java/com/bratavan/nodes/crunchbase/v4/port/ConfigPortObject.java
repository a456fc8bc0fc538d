/*
 * A KNIME port object that passes a ConfigPortObjectSpec between nodes. All its state lives in
 * that spec, so save writes nothing, and load only takes back the spec the framework passes in.
 * Any reader of the spec must cope with null for an instance created empty and not yet loaded.
 */
package com.bratavan.nodes.crunchbase.v4.port;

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
 * A configuration port carrying a {@link ConfigPortObjectSpec}.
 */
public final class ConfigPortObject extends AbstractSimplePortObject {
	
	/**
	 * Used for regular ports.
	 */
	public static final PortType TYPE = PortTypeRegistry.getInstance().getPortType(ConfigPortObject.class);

	/**
	 * Used for optional ports.
	 */
	public static final PortType TYPE_OPTIONAL = PortTypeRegistry.getInstance().getPortType(ConfigPortObject.class, true);

	/**
	 * Holds all data of this port object. It stays null after the no-argument constructor until
	 * load sets it.
	 */
	private ConfigPortObjectSpec spec;

	/**
	 * Empty subclass through which the framework reads and writes this port object type.
	 */
	public static class Serializer extends AbstractSimplePortObjectSerializer<ConfigPortObject> {
	}

	/**
	 * Creates an empty instance
	 */
	public ConfigPortObject() {
	}

	/**
	 * Creates an instance with the given spec.
	 * 
	 * @param spec the spec describing this object
	 */
	public ConfigPortObject(ConfigPortObjectSpec spec) {
		// Stores the given reference; the spec is not copied.
		this.spec = spec;
	}

	/**
	 * Shows the server URL. This needs spec to be set, or it throws a NullPointerException.
	 */
	@Override
	public String getSummary() {
		return this.spec.getUrl();
	}

	@Override
	public ConfigPortObjectSpec getSpec() {
		return this.spec;
	}

	/**
	 * save and load form a pair: because save puts no content into the model, load reads nothing
	 * from it and uses only the spec argument.
	 */
	@Override
	protected void save(ModelContentWO model, ExecutionMonitor exec) throws CanceledExecutionException {
		// Nothing to do here, all data is held by the spec.
	}

	/**
	 * The framework passes in the spec. The cast fails if the spec is of another type.
	 */
	@Override
	protected void load(ModelContentRO model, PortObjectSpec spec, ExecutionMonitor exec) throws InvalidSettingsException, CanceledExecutionException {
		// A null spec passes the cast and leaves spec null, after which getSummary throws.
		this.spec = (ConfigPortObjectSpec) spec;
	}

}
