/*
 * Creates the update folder node with a fixed port layout: one config input and two outputs, a
 * table and the config passed through. It also supplies an options dialog and no views.
 */
package com.bratavan.nodes.brevo.v3.operation.updatefolder;

import com.bratavan.nodes.brevo.v3.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the update folder node.
 */
public class UpdateFolderNodeFactory extends ConfigurableNodeFactory<UpdateFolderNodeModel> {

    /**
     * {@inheritDoc}
     */
    @Override
	public UpdateFolderNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
    	// These arrays fix the ports, so the model's getNrInPorts() is 1 and both execute and
    	// configure return two outputs.
    	final PortType[] inPorts = new PortType[] { ConfigPortObject.TYPE };
    	final PortType[] outPorts = new PortType[] { BufferedDataTable.TYPE , ConfigPortObject.TYPE };
    	return new UpdateFolderNodeModel(inPorts, outPorts);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getNrNodeViews() {
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
	public NodeView<UpdateFolderNodeModel> createNodeView(final int viewIndex, final UpdateFolderNodeModel nodeModel) {
    	// getNrNodeViews returns 0, so no view index is valid and every call is rejected.
    	throw new UnsupportedOperationException();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean hasDialog() {
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
	protected NodeDialogPane createNodeDialogPane(final NodeCreationConfiguration creationConfig) {
        return new UpdateFolderNodeDialog();
    }

	@Override
	protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
		// An empty builder means the port layout cannot be changed, and the arrays above are the
		// whole layout.
		return Optional.empty();
	}
}
