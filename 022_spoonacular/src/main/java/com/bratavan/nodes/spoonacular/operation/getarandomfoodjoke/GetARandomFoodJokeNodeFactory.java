/*
 * Builds the node model for the random-joke request. It declares that the node has no views, no
 * dialog and no configurable ports. createNodeModel sets the port layout: one configuration port
 * in, and a response table plus the same configuration port out.
 */
package com.bratavan.nodes.spoonacular.operation.getarandomfoodjoke;

import com.bratavan.nodes.spoonacular.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the "GetARandomFoodJoke" Node.
 * Returns a random food related joke.
 *
 *
 * @noreference This class is not intended to be referenced by clients.
 */
@SuppressWarnings("restriction")
public class GetARandomFoodJokeNodeFactory extends
        ConfigurableNodeFactory<GetARandomFoodJokeNodeModel> {

    /**
     * {@inheritDoc}
     */
    @Override
    public GetARandomFoodJokeNodeModel createNodeModel(
            final NodeCreationConfiguration creationConfig) {
        // The single input carries the connection configuration, which the model reads in execute
        // for the server URL and interceptors.
        final PortType[] inPorts = new PortType[] { ConfigPortObject.TYPE };
        // Output order matters: the model returns the response table at index 0 and the forwarded
        // config object at index 1.
        final PortType[] outPorts = new PortType[] {BufferedDataTable.TYPE, ConfigPortObject.TYPE};
        return new GetARandomFoodJokeNodeModel(inPorts, outPorts);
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
    public NodeView<GetARandomFoodJokeNodeModel> createNodeView(
            final int viewIndex, final GetARandomFoodJokeNodeModel nodeModel) {
        // No views are declared, so this is not expected to be called.
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        // Without a dialog, the result format stays at whatever the settings object holds, which
        // starts as the first mapper's identifier.
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected NodeDialogPane createNodeDialogPane(
            final NodeCreationConfiguration creationConfig) {
        // Not reached while hasDialog returns false.
        throw new UnsupportedOperationException();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // Empty means the fixed port arrays from createNodeModel are used as they are.
        return Optional.empty();
    }

}
