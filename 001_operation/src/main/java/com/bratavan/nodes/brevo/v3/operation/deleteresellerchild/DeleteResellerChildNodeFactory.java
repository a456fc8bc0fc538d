/*
 * Wires the reseller-child delete node into KNIME by creating its model and dialog. The port
 * layout is fixed: one config port goes in, and a data table plus the same config port type come
 * out. The node has no views and no user-configurable ports.
 */
package com.bratavan.nodes.brevo.v3.operation.deleteresellerchild;

import com.bratavan.nodes.brevo.v3.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the "DeleteResellerChild" Node.
 * Remove children from reseller's account.
 *
 */
public class DeleteResellerChildNodeFactory
        extends ConfigurableNodeFactory<DeleteResellerChildNodeModel> {

    @Override
    public DeleteResellerChildNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
		// This single config input supplies the server URL and the HTTP interceptors that the
		// model reads in execute.
		PortType[] inPorts = new PortType[] {
				ConfigPortObject.TYPE  
		};
		// The order here must match the arrays returned by the model's execute and configure: the
		// response table first, then the forwarded config.
		PortType[] outPorts = new PortType[] {
				BufferedDataTable.TYPE,
				ConfigPortObject.TYPE
		};
		return new DeleteResellerChildNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        return 0;
    }

    @Override
    public NodeView<DeleteResellerChildNodeModel> createNodeView(final int viewIndex,
            final DeleteResellerChildNodeModel nodeModel) {
        // getNrNodeViews returns 0, so the framework never asks for a view index.
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(final NodeCreationConfiguration creationConfig) {
        return new DeleteResellerChildNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // An empty builder keeps the ports fixed as declared in createNodeModel.
        return Optional.empty();
    }
}
