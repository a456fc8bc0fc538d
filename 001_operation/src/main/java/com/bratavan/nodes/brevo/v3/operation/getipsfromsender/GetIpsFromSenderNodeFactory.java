/*
 * Creates the node model with one configuration input port and two outputs, the response table
 * followed by the configuration passed through, and supplies the options dialog. The port layout
 * is fixed because no ports configuration builder is provided, and the node has no views.
 */
package com.bratavan.nodes.brevo.v3.operation.getipsfromsender;

import com.bratavan.nodes.brevo.v3.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the "GetIpsFromSender" Node.
 * Get all dedicated-IPs for a sender
 *
 */
public class GetIpsFromSenderNodeFactory extends ConfigurableNodeFactory<GetIpsFromSenderNodeModel> {

    /**
     * {@inheritDoc}
     */
    @Override
    public GetIpsFromSenderNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
        // Port order matters: the model reads the configuration from input 0 and returns the table
        // before the configuration.
        PortType[] inPorts = new PortType[] { ConfigPortObject.TYPE };
        PortType[] outPorts = new PortType[] { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
        return new GetIpsFromSenderNodeModel(inPorts, outPorts);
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
    public NodeView<GetIpsFromSenderNodeModel> createNodeView(final int viewIndex,
        final GetIpsFromSenderNodeModel nodeModel) {
        // Not reached in normal use, since getNrNodeViews reports zero views.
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
        return new GetIpsFromSenderNodeDialog();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        return Optional.empty();
    }

}
