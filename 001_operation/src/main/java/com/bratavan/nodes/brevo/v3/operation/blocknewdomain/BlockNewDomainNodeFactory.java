/*
 * Wires the node together. It creates a model with one config input port and two outputs, a data
 * table followed by a config port, plus an options dialog. It declares no views and no adjustable
 * port configuration.
 */
package com.bratavan.nodes.brevo.v3.operation.blocknewdomain;

import com.bratavan.nodes.brevo.v3.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * Factory implementation to create instances of a node.
 */
public class BlockNewDomainNodeFactory extends ConfigurableNodeFactory<BlockNewDomainNodeModel> {

    @Override
    public BlockNewDomainNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
        PortType[] inPorts = new PortType[]{ConfigPortObject.TYPE};
        // The output order matters: the model returns the response table at index 0 and the
        // passed-through config object at index 1.
        PortType[] outPorts = new PortType[]{BufferedDataTable.TYPE, ConfigPortObject.TYPE};
        return new BlockNewDomainNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        return 0;
    }

    /**
     * getNrNodeViews reports zero views, so any request for a view ends in
     * UnsupportedOperationException.
     */
    @Override
    public NodeView<BlockNewDomainNodeModel> createNodeView(final int viewIndex, final BlockNewDomainNodeModel nodeModel) {
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
        return new BlockNewDomainNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // An empty builder means users cannot add or remove ports; the fixed arrays in
        // createNodeModel decide the layout.
        return Optional.empty();
    }

}
