/*
 * Creates the node model with a fixed port layout and supplies its dialog. The node has one
 * shared-configuration input port, and two outputs: the response table and the same configuration,
 * passed on unchanged. It declares no views, declares that it has a dialog, and returns no
 * ports-configuration builder, so users cannot add or remove ports.
 */
package com.bratavan.nodes.crunchbase.v4.operation.lookupdegreessinglecard;

import com.bratavan.nodes.crunchbase.v4.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the "LookupDegreesSingleCard" Node.
 *
 */
public class LookupDegreesSingleCardNodeFactory extends ConfigurableNodeFactory<LookupDegreesSingleCardNodeModel> {

    /**
     * {@inheritDoc}
     */
    @Override
    public LookupDegreesSingleCardNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
        // Input 0 carries the shared configuration that the model reads the server settings from.
        // Output 1 forwards that same configuration object.
        final PortType[] inPorts = {ConfigPortObject.TYPE};
        final PortType[] outPorts = {BufferedDataTable.TYPE, ConfigPortObject.TYPE};
        return new LookupDegreesSingleCardNodeModel(inPorts, outPorts);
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
    public NodeView<LookupDegreesSingleCardNodeModel> createNodeView(final int viewIndex, final LookupDegreesSingleCardNodeModel nodeModel) {
        // Never expected to be reached, because getNrNodeViews returns 0.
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
        return new LookupDegreesSingleCardNodeDialog();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // An empty builder keeps the ports fixed to the arrays built in createNodeModel.
        return Optional.empty();
    }

}
