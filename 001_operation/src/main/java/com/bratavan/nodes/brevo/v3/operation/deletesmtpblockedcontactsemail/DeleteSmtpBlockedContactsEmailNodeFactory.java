/*
 * Wires the node together. It builds the model with one config input port and two outputs: a data
 * table and the config passed through. It also supplies the options dialog, declares no views and
 * keeps a fixed port set.
 */
package com.bratavan.nodes.brevo.v3.operation.deletesmtpblockedcontactsemail;

import com.bratavan.nodes.brevo.v3.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the "Delete SMTP Blocked Contacts Email" node.
 */
public class DeleteSmtpBlockedContactsEmailNodeFactory
        extends ConfigurableNodeFactory<DeleteSmtpBlockedContactsEmailNodeModel> {
	
	@Override
	public DeleteSmtpBlockedContactsEmailNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
        // Output order matters: the model's execute and configure return the table first and the
        // forwarded config second.
        final PortType[] inPorts = { ConfigPortObject.TYPE };
        final PortType[] outPorts = { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
		return new DeleteSmtpBlockedContactsEmailNodeModel(inPorts, outPorts);
	}

	@Override
	protected int getNrNodeViews() {
		return 0;
	}

	@Override
	public NodeView<DeleteSmtpBlockedContactsEmailNodeModel> createNodeView(int viewIndex, DeleteSmtpBlockedContactsEmailNodeModel nodeModel) {
		// getNrNodeViews returns 0, so there is no valid view index to serve.
		throw new UnsupportedOperationException();
	}

	@Override
	protected boolean hasDialog() {
		return true;
	}

	@Override
	protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
		return new DeleteSmtpBlockedContactsEmailNodeDialog();
	}

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // An empty builder means the ports stay exactly as given in createNodeModel.
        return Optional.empty();
    }

}
