/*
 * Tells KNIME how to build the node: a model with one configuration input port and two outputs (a
 * data table, then the configuration passed through), plus a settings dialog, no views and a fixed
 * port layout.
 */
package com.bratavan.nodes.spotify.v1.operation.getashow;

import com.bratavan.nodes.spotify.v1.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the "GetAShow" Node.
 *
 */
public class GetAShowNodeFactory extends ConfigurableNodeFactory<GetAShowNodeModel> {

    /**
     * {@inheritDoc}
     */
    @Override
    public GetAShowNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {

        // The output order must match the array GetAShowNodeModel.execute returns: table first,
        // then the forwarded configuration object.
        PortType[] inPorts = {ConfigPortObject.TYPE};
        PortType[] outPorts = {BufferedDataTable.TYPE, ConfigPortObject.TYPE};

        return new GetAShowNodeModel(inPorts, outPorts);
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
    public NodeView<GetAShowNodeModel> createNodeView(final int viewIndex, final GetAShowNodeModel nodeModel) {
        // getNrNodeViews returns 0, so KNIME has no view index to ask for and this method is not
        // expected to run.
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
        return new GetAShowNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // An empty builder means users cannot add or remove ports, so creationConfig is not
        // consulted when building the model or dialog.
        return Optional.empty();
    }
}
