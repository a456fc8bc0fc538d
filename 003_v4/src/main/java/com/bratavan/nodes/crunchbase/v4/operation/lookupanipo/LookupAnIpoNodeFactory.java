/*
 * Creates the IPO lookup node: its model, with one config input port, a table output and a config
 * output, plus its options dialog. The node has no views and no configurable ports.
 */
package com.bratavan.nodes.crunchbase.v4.operation.lookupanipo;

import com.bratavan.nodes.crunchbase.v4.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the "LookupAnIpoNode" Node.
 */
public class LookupAnIpoNodeFactory extends ConfigurableNodeFactory<LookupAnIpoNodeModel> {

    /**
     * {@inheritDoc}
     */
    @Override
    public LookupAnIpoNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {

        PortType[] inPorts = {ConfigPortObject.TYPE};
        // Output 0 carries the response table. Output 1 passes the incoming config object on, so
        // further nodes can be chained to it.
        PortType[] outPorts = {BufferedDataTable.TYPE, ConfigPortObject.TYPE};
        return new LookupAnIpoNodeModel(inPorts, outPorts);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getNrNodeViews() {

        // Returning zero means no view index is ever valid, which is why createNodeView only
        // throws.
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public NodeView<LookupAnIpoNodeModel> createNodeView(final int viewIndex, final LookupAnIpoNodeModel nodeModel) {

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

        return new LookupAnIpoNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {

        // An empty Optional leaves the port layout fixed to the arrays passed to the model.
        return Optional.empty();
    }
}
