/*
 * Registers the node with KNIME. createNodeModel builds the model with one configuration input
 * port and two outputs, a data table followed by a configuration port. createNodeDialogPane
 * supplies the options dialog, and the node has no views.
 */
package com.bratavan.nodes.crunchbase.v4.operation.lookupeventappearancessinglecard;

import com.bratavan.nodes.crunchbase.v4.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * Node factory definition.
 */
public class LookupEventAppearancesSingleCardNodeFactory
    extends ConfigurableNodeFactory<LookupEventAppearancesSingleCardNodeModel> {


    /**
     * Creates the node model
     *
     * {@inheritDoc}
     */
    @Override
    public LookupEventAppearancesSingleCardNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
        // Ports are rebuilt on each call and creationConfig is not consulted, so every node
        // instance gets the same fixed ports. Output index 0 is the table and index 1 the
        // configuration.
        final PortType[] inPorts = new PortType[] {ConfigPortObject.TYPE};
        final PortType[] outPorts = new PortType[] {BufferedDataTable.TYPE, ConfigPortObject.TYPE};
        return new LookupEventAppearancesSingleCardNodeModel(inPorts, outPorts);
    }


    /**
     * We are not using node views
     *
     * {@inheritDoc}
     */
    @Override
    protected int getNrNodeViews() {
        return 0;
    }


    /**
     * We are not using node views
     *
     * {@inheritDoc}
     */
    @Override
    public NodeView<LookupEventAppearancesSingleCardNodeModel> createNodeView(final int viewIndex,
        final LookupEventAppearancesSingleCardNodeModel nodeModel) {
        // Paired with getNrNodeViews returning 0, so there is no valid view index to request.
        throw new UnsupportedOperationException();
    }


    /**
     * Indicates if dialog pane will be created.
     *
     * {@inheritDoc}
     */
    @Override
    protected boolean hasDialog() {
        return true;
    }


    /**
     * Creates the dialog pane.
     *
     * {@inheritDoc}
     */
    @Override
    protected NodeDialogPane createNodeDialogPane(final NodeCreationConfiguration creationConfig) {
        return new LookupEventAppearancesSingleCardNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // An empty builder gives the node no configurable ports, so its ports stay exactly those
        // set in createNodeModel.
        return Optional.empty();
    }
}
