package com.bratavan.nodes.brevo.v3.operation.getcrmtasks;

import com.bratavan.nodes.brevo.v3.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * The {@link NodeFactory} of the Get CRM tasks node. It represents the node and
 * its functionalities and is used to create the {@link NodeModel}s and
 * {@link NodeDialogPane}s.
 */
public class GetCrmTasksNodeFactory extends ConfigurableNodeFactory<GetCrmTasksNodeModel> {

	/**
	 * Instantiates a new {@link NodeModel}. Each call returns a new
	 * instance.
	 *
	 * @return a new {@link NodeModel} for this node
	 */
	@Override
	public GetCrmTasksNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
		// The ports are fixed and creationConfig is not consulted. There is one config input. The
		// result table is the first output and a config port the second.
		final PortType[] inPorts = { ConfigPortObject.TYPE };
		final PortType[] outPorts = { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
		return new GetCrmTasksNodeModel(inPorts, outPorts);
	}

	/**
	 * Returns the number of views of this node provides.
	 *
	 * @return the number of views provided by this node
	 */
	@Override
	protected int getNrNodeViews() {
		// With zero views, createNodeView below is not expected to be called.
		return 0;
	}

	/**
	 * This node provides no views.
	 *
	 * @param viewIndex the index of the view to create
	 * @param nodeModel the node model of the node
	 * @return never returns normally
	 * @throws UnsupportedOperationException always
	 */
	@Override
	public NodeView<GetCrmTasksNodeModel> createNodeView(final int viewIndex, final GetCrmTasksNodeModel nodeModel) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Indicates whether this node has a dialog.
	 *
	 * @return whether a {@link NodeDialogPane} is available
	 */
	@Override
	protected boolean hasDialog() {
		return true;
	}

	/**
	 * Returns the pane with all elements to configure a {@link NodeModel}.
	 *
	 * @return the {@link NodeDialogPane}
	 */
	@Override
	protected NodeDialogPane createNodeDialogPane(final NodeCreationConfiguration creationConfig) {
		return new GetCrmTasksNodeDialog();
	}

	/**
	 * This node has no dynamic ports.
	 *
	 * @return an empty {@link Optional}
	 */
	@Override
	protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
		// Without dynamic ports, the port arrays in createNodeModel never vary.
		return Optional.empty();
	}

}
