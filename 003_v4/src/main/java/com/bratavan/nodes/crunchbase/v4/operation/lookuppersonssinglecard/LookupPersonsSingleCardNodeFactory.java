/*
 * Registers the node with KNIME. It fixes the ports to one configuration input and two outputs, a
 * data table and the configuration passed along, supplies the settings dialog, and declares that
 * there are no views and no user-adjustable ports.
 */
package com.bratavan.nodes.crunchbase.v4.operation.lookuppersonssinglecard;

import com.bratavan.nodes.crunchbase.v4.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the "LookupPersonsSingleCard" Node.
 */
public class LookupPersonsSingleCardNodeFactory
        extends ConfigurableNodeFactory<LookupPersonsSingleCardNodeModel> {

    /**
     * {@inheritDoc}
     */
    @Override
    public LookupPersonsSingleCardNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) { //NOSONAR the access modifier of the overriden method has to be public
        // The single input carries the server configuration that the model reads its URL and
        // interceptors from.
        PortType[] inPorts = new PortType[] { ConfigPortObject.TYPE };
        // Port 0 receives the response table and port 1 the unchanged input configuration, in the
        // order the model's arrays return them.
        PortType[] outPorts = new PortType[] { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
        return new LookupPersonsSingleCardNodeModel(inPorts, outPorts);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getNrNodeViews() {
        // With zero views declared, createNodeView below should never be asked for one, so it
        // throws.
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public NodeView<LookupPersonsSingleCardNodeModel> createNodeView(final int viewIndex, final LookupPersonsSingleCardNodeModel nodeModel) { //NOSONAR the access modifier of the overriden method has to be public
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
        return new LookupPersonsSingleCardNodeDialog();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // Returning an empty Optional keeps the port layout fixed at the arrays built in
        // createNodeModel.
        return Optional.empty();
    }
}
