/* Stand-in for the KNIME API (not KNIME's code): parameters class, configure and execute of a new-style node. */
package org.knime.node;

import org.knime.core.node.ExecutionContext;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.port.PortObject;
import org.knime.core.node.port.PortObjectSpec;
import org.knime.node.parameters.NodeParameters;

/**
 * Holds the parameters class and the configure and execute callbacks set through RequireModel's
 * steps. Each step overwrites its field, so the last call wins, and no step checks that any other
 * step was made.
 */
public final class DefaultModel {

	private Class<? extends NodeParameters> parametersClass;

	private ConfigureConsumer configure;

	private ExecuteConsumer execute;

	DefaultModel() {
	}

	/** The parameters class, or null for a node without parameters. */
	public Class<? extends NodeParameters> getParametersClass() {
		return parametersClass;
	}

	ConfigureConsumer getConfigure() {
		return configure;
	}

	ExecuteConsumer getExecute() {
		return execute;
	}

	/** The steps that define the model. */
	public final class RequireModel {

		RequireModel() {
		}

		public RequireModel parametersClass(final Class<? extends NodeParameters> cls) {
			parametersClass = cls;
			return this;
		}

		public RequireModel withoutParameters() {
			parametersClass = null;
			return this;
		}

		public RequireModel configure(final ConfigureConsumer consumer) {
			configure = consumer;
			return this;
		}

		public RequireModel execute(final ExecuteConsumer consumer) {
			execute = consumer;
			return this;
		}
	}

	@FunctionalInterface
	public interface ConfigureConsumer {

		void configure(ConfigureInput input, ConfigureOutput output) throws InvalidSettingsException;
	}

	@FunctionalInterface
	public interface ExecuteConsumer {

		void execute(ExecuteInput input, ExecuteOutput output) throws Exception;
	}

	public interface ConfigureInput {

		<T extends NodeParameters> T getParameters();

		PortObjectSpec getInPortSpec(int index);

		PortObjectSpec[] getInPortSpecs();
	}

	public interface ConfigureOutput {

		void setOutSpecs(PortObjectSpec... specs);

		void setOutSpec(int index, PortObjectSpec spec);
	}

	public interface ExecuteInput {

		<T extends NodeParameters> T getParameters();

		PortObject getInPortObject(int index);

		PortObject[] getInPortObjects();

		ExecutionContext getExecutionContext();
	}

	public interface ExecuteOutput {

		void setOutData(PortObject... data);

		void setOutData(int index, PortObject data);
	}
}
