/*
 * Creates the node's model and dialog with a fixed port layout: one config input, and a data table
 * plus a config object as outputs.
 */
package com.bratavan.nodes.crunchbase.v4.operation.lookupaneventappearance;

import com.bratavan.nodes.crunchbase.v4.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the "LookupAnEventAppearance" Node.
 * Returns the event appearances for the specified entity_id
 */
public class LookupAnEventAppearanceNodeFactory extends ConfigurableNodeFactory<LookupAnEventAppearanceNodeModel> {
    @Override
    public LookupAnEventAppearanceNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
        final PortType[] inPorts = new PortType[]{
            ConfigPortObject.TYPE
        };
        // Output order matters: the model returns the table first and the incoming config object
        // second.
        final PortType[] outPorts = new PortType[]{
            BufferedDataTable.TYPE,
            ConfigPortObject.TYPE
        };

        return new LookupAnEventAppearanceNodeModel(inPorts, outPorts);
    }

    /**
     * With zero views, createNodeView is not expected to be called, which is why it only throws.
     */
    @Override
    protected int getNrNodeViews() {
        return 0;
    }

    @Override
    public NodeView<LookupAnEventAppearanceNodeModel> createNodeView(final int viewIndex,
                                                                     final LookupAnEventAppearanceNodeModel nodeModel) {
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(final NodeCreationConfiguration creationConfig) {
        return new LookupAnEventAppearanceNodeDialog();
    }

    /**
     * An empty builder means the user cannot add or remove ports, so the arrays in createNodeModel
     * define the whole layout.
     */
    @Override
    protected Optional<ConfigurableNodeFactory.PortsConfigurationBuilder> createPortsConfigBuilder() {
        return Optional.empty();
    }
}
