/*
 * Wires the node together: it creates a model with a fixed port layout, supplies the options
 * dialog, and declares no views and no user-configurable ports. The model takes one configuration
 * object as input and returns a data table plus that configuration object.
 */
package com.bratavan.nodes.spoonacular.operation.autocompleteproductsearch;

import com.bratavan.nodes.spoonacular.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * Factory for the Autocomplete Product Search node.
 *
 */
public class AutocompleteProductSearchNodeFactory extends ConfigurableNodeFactory<AutocompleteProductSearchNodeModel>
{

    /**
     * {@inheritDoc}
     */
    @Override
    public AutocompleteProductSearchNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
        // The input carries the connection configuration. The outputs are the response table and
        // the same configuration, so nodes can be chained.
        PortType[] inPorts = new PortType[]{ConfigPortObject.TYPE};
        PortType[] outPorts = new PortType[] {BufferedDataTable.TYPE, ConfigPortObject.TYPE};
        return new AutocompleteProductSearchNodeModel(inPorts, outPorts);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getNrNodeViews() {
        // With no views, the framework is not expected to call createNodeView.
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public NodeView<AutocompleteProductSearchNodeModel> createNodeView(final int viewIndex, final
    AutocompleteProductSearchNodeModel nodeModel) {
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
        return new AutocompleteProductSearchNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // An empty builder means users cannot add or remove ports, so the arrays above are the
        // full layout.
        return Optional.empty();
    }
}
