/*
 * Registers the node with KNIME. It declares one connection-config input and two outputs: the
 * response table and the same config passed through. It also says the node has a dialog, has no
 * views, and has no configurable ports. Port types are fixed here and handed to the model's
 * constructor.
 */
package com.bratavan.nodes.brevo.v3.operation.getinboundemailattachment;

import com.bratavan.nodes.brevo.v3.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the "Getinboundemailattachment" Node.
 * Get the content of an attachment from an inbound email. 
 */
public class GetInboundEmailAttachmentNodeFactory extends ConfigurableNodeFactory<GetInboundEmailAttachmentNodeModel> {

	@Override
	public GetInboundEmailAttachmentNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {

		// The single config input supplies the server URL and the client interceptors that the
		// model applies.
		final var inPorts = new PortType[] {
        	ConfigPortObject.TYPE, 
      };

     // The output order must match the model: response table first, then the config port.
     final var outPorts = new PortType[] {
        	BufferedDataTable.TYPE, 
	        ConfigPortObject.TYPE 
        };
		return new GetInboundEmailAttachmentNodeModel(inPorts, outPorts);
	}

    @Override
    protected int getNrNodeViews() {
        return 0;
    }

    @Override
    public NodeView<GetInboundEmailAttachmentNodeModel> createNodeView(final int viewIndex, final GetInboundEmailAttachmentNodeModel nodeModel) {
    	// getNrNodeViews returns 0, so the framework does not request a view.
    	throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(final NodeCreationConfiguration creationConfig) {
        return new GetInboundEmailAttachmentNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
    	// An empty builder keeps the port layout fixed instead of letting users add or remove
    	// ports.
    	return Optional.empty();
    }
}
