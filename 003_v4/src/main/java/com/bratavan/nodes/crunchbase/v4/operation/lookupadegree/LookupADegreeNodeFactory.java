/*
 * Creates the degree lookup node with a fixed port layout, one config input and outputs for a
 * table and a forwarded config object. It also supplies the options dialog and declares that the
 * node has no views.
 */
package com.bratavan.nodes.crunchbase.v4.operation.lookupadegree;

import com.bratavan.nodes.crunchbase.v4.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the degree lookup node.
 *
 *
 * This node connects to a common REST API.
 *
 */
public class LookupADegreeNodeFactory extends ConfigurableNodeFactory<LookupADegreeNodeModel> {

    /**
     * {@inheritDoc}
     */
    @Override
    public LookupADegreeNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
        // Output 0 is the response table and output 1 passes the incoming config object through,
        // matching what the model's configure and execute return when one input port exists.
        final var inPorts = new PortType[] {ConfigPortObject.TYPE};
        final var outPorts = new PortType[] {BufferedDataTable.TYPE, ConfigPortObject.TYPE};
        return new LookupADegreeNodeModel(inPorts, outPorts);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getNrNodeViews() {
        // Zero views, so the framework should never call createNodeView.
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public NodeView<LookupADegreeNodeModel> createNodeView(final int viewIndex, final LookupADegreeNodeModel nodeModel) {
        // Reached only if a view is requested despite getNrNodeViews returning 0.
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
        return new LookupADegreeNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // No ports configuration, so users cannot add or remove ports and the arrays above are the
        // only layout.
        return Optional.empty();
    }

}
