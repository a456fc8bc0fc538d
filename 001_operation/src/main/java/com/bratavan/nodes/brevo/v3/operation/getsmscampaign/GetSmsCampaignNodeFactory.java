/*
 * Creates the Get SMS Campaign node with a fixed port layout. The single input port takes a config
 * port object, and the outputs are a data table followed by that config object. The node has a
 * dialog but no views. Ports cannot be configured by the user, because no ports configuration
 * builder is offered.
 */
package com.bratavan.nodes.brevo.v3.operation.getsmscampaign;

import com.bratavan.nodes.brevo.v3.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the "Get SMS Campaign" Node.
 * Querying details of an SMS campaign
 *
 */
public class GetSmsCampaignNodeFactory
        extends ConfigurableNodeFactory<GetSmsCampaignNodeModel> {

    /**
     * {@inheritDoc}
     */
    @Override
    public GetSmsCampaignNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
        // Port order matters: the model reads the config from input index 0.
        final var inPorts = new PortType[] { ConfigPortObject.TYPE };
        // Index 0 is the response table and index 1 passes the input config on to later nodes.
        final var outPorts = new PortType[] { BufferedDataTable.TYPE, ConfigPortObject.TYPE };

        return new GetSmsCampaignNodeModel(inPorts, outPorts);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getNrNodeViews() {
        // With zero views declared, createNodeView is not expected to be reached.
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public NodeView<GetSmsCampaignNodeModel> createNodeView(final int viewIndex,
                                                            final GetSmsCampaignNodeModel nodeModel) {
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
    protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
        return new GetSmsCampaignNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // An empty Optional means the user cannot add or remove ports.
        return Optional.empty();
    }
}
