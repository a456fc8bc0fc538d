package com.bratavan.nodes.brevo.v3.operation.createchilddomain;

import com.bratavan.nodes.brevo.v3.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * Factory of the node. It wires together the node model and the dialog of the node.
 *
 * <p>
 * This class is instantiated by the KNIME framework.
 */
public class CreateChildDomainNodeFactory extends ConfigurableNodeFactory<CreateChildDomainNodeModel> {

	/**
	 * Creates the node model with one config input port and a table and config output port.
	 *
	 * @param creationConfig The creation context for the NodeModel
	 * @return A new instance of the node model
	 */
	@Override
	public CreateChildDomainNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
		// One config input port, so getNrInPorts is always one and the model's zero-port branches
		// use ConfigPortObjectSpec.DEFAULT only if this changes.
		PortType[] inPorts = { ConfigPortObject.TYPE };
		// Order matters: the model returns the response table first and the input config object
		// second, letting downstream nodes chain on the same config.
		PortType[] outPorts = { BufferedDataTable.TYPE, ConfigPortObject.TYPE };

		return new CreateChildDomainNodeModel(inPorts, outPorts);
	}

	/**
	 * The node has no views.
	 *
	 * @return always 0
	 */
	@Override
	protected int getNrNodeViews() {
		return 0;
	}

	/**
	 * Always throws an exception, as the node has no views.
	 *
	 * @param index the index of the node view to create.
	 * @param nodeModel the model that provides access to the data to be displayed in the view
	 * @return never returns normally
	 */
	@Override
	public NodeView<CreateChildDomainNodeModel> createNodeView(final int index, final CreateChildDomainNodeModel nodeModel) {
		throw new UnsupportedOperationException();
	}

	/**
	 * The node has a dialog, which is created by {@link #createNodeDialogPane(NodeCreationConfiguration)}.
	 *
	 * @return always true
	 */
	@Override
	protected boolean hasDialog() {
		return true;
	}

	/**
	 * Creates the dialog of the node.
	 *
	 * @param creationConfig The creation context for the NodeDialog
	 * @return A new instance of the node dialog
	 */
	@Override
	protected NodeDialogPane createNodeDialogPane(final NodeCreationConfiguration creationConfig) {
		return new CreateChildDomainNodeDialog();
	}

	@Override
	protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
		// An empty builder fixes the ports above; users cannot add or remove any.
		return Optional.empty();
	}
}
