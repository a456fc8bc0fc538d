/* Stand-in for the KNIME API (not KNIME's code): name, settings class and ports of a WebUI node. */
package org.knime.core.webui.node.impl;

import java.util.ArrayList;
import java.util.List;

import org.knime.core.node.NodeFactory.NodeType;
import org.knime.core.node.port.PortType;
import org.knime.core.webui.node.dialog.defaultdialog.DefaultNodeSettings;

public final class WebUINodeConfiguration {

	private final String name;

	private final Class<? extends DefaultNodeSettings> modelSettingsClass;

	private final PortType[] inputs;

	private final PortType[] outputs;

	private WebUINodeConfiguration(final Builder builder) {
		this.name = builder.name;
		this.modelSettingsClass = builder.modelSettingsClass;
		this.inputs = builder.inputs.toArray(PortType[]::new);
		this.outputs = builder.outputs.toArray(PortType[]::new);
	}

	public static Builder builder() {
		return new Builder();
	}

	public String getName() {
		return name;
	}

	public Class<? extends DefaultNodeSettings> getModelSettingsClass() {
		return modelSettingsClass;
	}

	PortType[] getInputPortTypes() {
		return inputs.clone();
	}

	PortType[] getOutputPortTypes() {
		return outputs.clone();
	}

	public static final class Builder {

		private String name;

		private Class<? extends DefaultNodeSettings> modelSettingsClass;

		private final List<PortType> inputs = new ArrayList<>();

		private final List<PortType> outputs = new ArrayList<>();

		private Builder() {
		}

		public Builder name(final String nodeName) {
			this.name = nodeName;
			return this;
		}

		/**
		 * This stub ignores the icon, both descriptions and the node type, which KNIME's builder
		 * keeps for the node description.
		 */
		public Builder icon(final String path) {
			return this;
		}

		public Builder shortDescription(final String text) {
			return this;
		}

		public Builder fullDescription(final String text) {
			return this;
		}

		public Builder modelSettingsClass(final Class<? extends DefaultNodeSettings> cls) {
			this.modelSettingsClass = cls;
			return this;
		}

		public Builder nodeType(final NodeType type) {
			return this;
		}

		/**
		 * Only the port type is kept here, while KNIME also keeps the port's name and description.
		 */
		public Builder addInputPort(final String portName, final PortType type, final String description) {
			inputs.add(type);
			return this;
		}

		public Builder addOutputPort(final String portName, final PortType type, final String description) {
			outputs.add(type);
			return this;
		}

		public WebUINodeConfiguration build() {
			return new WebUINodeConfiguration(this);
		}
	}
}
