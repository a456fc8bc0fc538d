/*
 * Tells KNIME how to build the funds card lookup node. The model gets one config port in, and a
 * table plus a config port out. The factory supplies the Options dialog and no views, and the
 * empty ports builder keeps the port layout fixed.
 */
package com.bratavan.nodes.crunchbase.v4.operation.lookupfundssinglecard;

import com.bratavan.nodes.crunchbase.v4.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the "Crunchbase" Node.
 */
public class LookupFundsSingleCardNodeFactory
        extends ConfigurableNodeFactory<LookupFundsSingleCardNodeModel> {

    /**
     * {@inheritDoc}
     */
    @Override
    public LookupFundsSingleCardNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
        final PortType[] inPorts = new PortType[]{ConfigPortObject.TYPE};
        // Order matters: the model returns the response table first and the unchanged incoming
        // config object second.
        final PortType[] outPorts = new PortType[]{BufferedDataTable.TYPE, ConfigPortObject.TYPE};
        return new LookupFundsSingleCardNodeModel(inPorts, outPorts);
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
    public NodeView<LookupFundsSingleCardNodeModel> createNodeView(final int viewIndex, final LookupFundsSingleCardNodeModel nodeModel) {
        // no view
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
        return new LookupFundsSingleCardNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // Empty, so users cannot add or remove ports.
        return Optional.empty();
    }
}
