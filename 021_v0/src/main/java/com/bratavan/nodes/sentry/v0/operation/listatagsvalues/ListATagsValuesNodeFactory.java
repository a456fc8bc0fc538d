/*
 * Wires the node together with a fixed port layout, no views and a configuration dialog. The model
 * and the dialog are built fresh on each call. createPortsConfigBuilder returns empty, so the port
 * arrays in createNodeModel are the node's only layout.
 */
package com.bratavan.nodes.sentry.v0.operation.listatagsvalues;

import com.bratavan.nodes.sentry.v0.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the "ListATagsValues" Node.
 * This node represents the GET method of the tags resource <code>/api/0/projects/{organization_id_or_slug}/{project_id_or_slug}/tags/{key}/values/</code>.<br>
 * Lists a Tag Value's values.   
 */
public class ListATagsValuesNodeFactory 
        extends ConfigurableNodeFactory<ListATagsValuesNodeModel> {

    /**
     * {@inheritDoc}
     */
    @Override
    public ListATagsValuesNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
        // One input, carrying the connection configuration that the model reads in execute.
        final PortType[] inPorts = { ConfigPortObject.TYPE };
        // The response table comes first; the input configuration is passed through on the second
        // output so later nodes can reuse it.
        final PortType[] outPorts = { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
        return new ListATagsValuesNodeModel(inPorts, outPorts);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getNrNodeViews() {
        // With zero views declared, createNodeView is not expected to be called, which is why it
        // throws.
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public NodeView<ListATagsValuesNodeModel> createNodeView(final int viewIndex,
            final ListATagsValuesNodeModel nodeModel) {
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
        return new ListATagsValuesNodeDialog();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        return Optional.empty();
    }
}
