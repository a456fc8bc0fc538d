/*
 * Creates the node model with one config-port input and two outputs: a data table, then the config
 * port passed through. It also creates the options dialog. The node has no views and no
 * user-configurable ports.
 */
package com.bratavan.nodes.brevo.v3.operation.deletelist;

import com.bratavan.nodes.brevo.v3.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the "DeleteList" node of Brevo.
 */
public class DeleteListNodeFactory extends ConfigurableNodeFactory<DeleteListNodeModel> {

    @Override
    public DeleteListNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
        // Port order matters: the model reads inObjects[0] as the config, and it returns the table
        // first and the input config second, matching these arrays.
        final PortType[] inPorts = new PortType[] {
                ConfigPortObject.TYPE,
        };
        final PortType[] outPorts = new PortType[] {
                BufferedDataTable.TYPE,
                ConfigPortObject.TYPE,
        };
        return new DeleteListNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        return 0;
    }

    @Override
	public NodeView<DeleteListNodeModel> createNodeView(final int viewIndex, final DeleteListNodeModel nodeModel) {
		// Never reached in normal use, because getNrNodeViews reports zero views.
		throw new UnsupportedOperationException();
	}

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(final NodeCreationConfiguration creationConfig) {
        return new DeleteListNodeDialog();
    }

	@Override
	protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
		// Empty means users cannot add or remove ports, so the arrays in createNodeModel fix the
		// port layout.
		return Optional.empty();
	}
}
