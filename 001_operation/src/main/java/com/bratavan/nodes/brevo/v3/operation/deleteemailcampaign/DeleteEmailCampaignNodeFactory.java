/*
 * Registers the node's fixed ports, its dialog and its lack of views with the framework: one
 * configuration port in, and a data table plus that configuration port out.
 * createPortsConfigBuilder returns empty, so the user cannot change the port layout, and
 * createNodeModel ignores the creation configuration.
 */
package com.bratavan.nodes.brevo.v3.operation.deleteemailcampaign;

import com.bratavan.nodes.brevo.v3.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * {@link NodeFactory} for the "Delete Email Campaign" Node.
 */
public class DeleteEmailCampaignNodeFactory extends ConfigurableNodeFactory<DeleteEmailCampaignNodeModel> {		

	@Override
	public DeleteEmailCampaignNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
		
		PortType[] inPorts = new PortType[] { ConfigPortObject.TYPE };
		PortType[] outPorts = new PortType[] { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
		return new DeleteEmailCampaignNodeModel(inPorts, outPorts);
	}

	@Override
	protected int getNrNodeViews() {
		
		return 0;
	}

	@Override
	public NodeView<DeleteEmailCampaignNodeModel> createNodeView(int viewIndex, DeleteEmailCampaignNodeModel nodeModel) {
		
		// getNrNodeViews returns 0, so there is no valid view index for this method to serve.
		throw new UnsupportedOperationException();
	}

	@Override
	protected boolean hasDialog() {
		
		return true;
	}

	@Override
	protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
		
		return new DeleteEmailCampaignNodeDialog();
	}

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {

        return Optional.empty();
    }
}
