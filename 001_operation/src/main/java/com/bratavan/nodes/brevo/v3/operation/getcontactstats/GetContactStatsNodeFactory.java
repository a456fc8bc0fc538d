/*
 * Creates the contact-stats node with a fixed port layout: one config input, and outputs for a
 * table and a config object. It declares no views, provides the options dialog, and offers no
 * configurable ports.
 */
package com.bratavan.nodes.brevo.v3.operation.getcontactstats;

import com.bratavan.nodes.brevo.v3.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the "GetContactStats" Node.
 */
public class GetContactStatsNodeFactory 
        extends ConfigurableNodeFactory<GetContactStatsNodeModel> {

    @Override
    public GetContactStatsNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
        // Exactly one config input; the outputs list the table first and the config port second.
        final PortType[] inPorts = new PortType[] {
            ConfigPortObject.TYPE
        };
        final PortType[] outPorts = new PortType[] {
            BufferedDataTable.TYPE,
            ConfigPortObject.TYPE
        };
        return new GetContactStatsNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        // With zero views declared, createNodeView throws UnsupportedOperationException for any
        // index.
        return 0;
    }

    @Override
    public NodeView<GetContactStatsNodeModel> createNodeView(final int viewIndex, final GetContactStatsNodeModel nodeModel) {
        throw new UnsupportedOperationException();
    }

    @Override
	protected boolean hasDialog() {
		return true;
	}

    @Override
    protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
        // A new dialog is created for each request, and creationConfig is not used.
        return new GetContactStatsNodeDialog();
    }
	
	@Override
	protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
		// An empty Optional leaves the ports fixed to the arrays built in createNodeModel.
		return Optional.empty();
	}
}
