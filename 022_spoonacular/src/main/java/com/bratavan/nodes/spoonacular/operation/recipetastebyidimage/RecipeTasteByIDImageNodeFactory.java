/*
 * Registers the node with fixed ports: one config port in, and a data table plus a config port
 * out. It declares no views and opens the dialog defined alongside it.
 */
package com.bratavan.nodes.spoonacular.operation.recipetastebyidimage;

import com.bratavan.nodes.spoonacular.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class RecipeTasteByIDImageNodeFactory extends ConfigurableNodeFactory<RecipeTasteByIDImageNodeModel> {

    @Override
    public RecipeTasteByIDImageNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
        // The port layout is fixed here, and createPortsConfigBuilder returns empty, so the port
        // count cannot be changed when the node is created.
        final PortType[] inPorts = new PortType[] { ConfigPortObject.TYPE };
        final PortType[] outPorts = new PortType[] { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
        return new RecipeTasteByIDImageNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        return 0;
    }

    @Override
    public NodeView<RecipeTasteByIDImageNodeModel> createNodeView(final int viewIndex,
            final RecipeTasteByIDImageNodeModel nodeModel) {
        // getNrNodeViews returns 0, so this is not expected to be reached.
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(final NodeCreationConfiguration creationConfig) {
        return new RecipeTasteByIDImageNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        return Optional.empty();
    }
}
