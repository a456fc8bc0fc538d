/*
 * Wires the node together: one configuration input port, a response table output and a
 * configuration output, the settings dialog, and no views. The port layout is fixed, and the
 * model's execute and configure return their results in the same output order.
 */
package com.bratavan.nodes.brevo.v3.operation.deletecorporateuserrevokeemail;

import com.bratavan.nodes.brevo.v3.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * Node factory for the "DeleteCorporateUserRevokeEmail" node.
 */
public class DeleteCorporateUserRevokeEmailNodeFactory
        extends ConfigurableNodeFactory<DeleteCorporateUserRevokeEmailNodeModel> {

    @Override
    public DeleteCorporateUserRevokeEmailNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
        PortType[] inPorts = new PortType[] {ConfigPortObject.TYPE};
        // The order matters: the model returns the response table first and the passed-through
        // configuration second.
        PortType[] outPorts = new PortType[] {BufferedDataTable.TYPE, ConfigPortObject.TYPE};
         return new DeleteCorporateUserRevokeEmailNodeModel(inPorts, outPorts);
    }

	@Override
	protected int getNrNodeViews() {
		return 0;
	}

	@Override
	public NodeView<DeleteCorporateUserRevokeEmailNodeModel> createNodeView(final int viewIndex,
			final DeleteCorporateUserRevokeEmailNodeModel nodeModel) {
	    // getNrNodeViews declares zero views, so no view index is valid here.
	    throw new UnsupportedOperationException();
	}

	@Override
	protected boolean hasDialog() {
		return true;
	}

	@Override
	protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
	    return new DeleteCorporateUserRevokeEmailNodeDialog();
	}

	@Override
	protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
		// An empty builder means the user cannot add or remove ports.
		return Optional.empty();
	}
}
