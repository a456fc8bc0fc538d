/*
 * Creates the node with a fixed port layout: one configuration port in, and a data table plus a
 * configuration port out. It declares a dialog and no views. It returns no ports configuration
 * builder, so users cannot add or remove ports.
 */
package com.bratavan.nodes.brevo.v3.operation.getcategoryinfo;

import com.bratavan.nodes.brevo.v3.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * The factory contains the factory methods to create the node.
 */
public class GetCategoryInfoNodeFactory extends ConfigurableNodeFactory<GetCategoryInfoNodeModel> {

    @Override
    public GetCategoryInfoNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
        final var inPorts = new PortType[]{ConfigPortObject.TYPE};
        // These out ports must match what the model's configure and execute return: the response
        // table first, then the incoming configuration passed through.
        final var outPorts = new PortType[]{BufferedDataTable.TYPE, ConfigPortObject.TYPE};
        return new GetCategoryInfoNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        return 0;
    }

    @Override
    public NodeView<GetCategoryInfoNodeModel> createNodeView(final int viewIndex,
            final GetCategoryInfoNodeModel nodeModel) {
        // getNrNodeViews reports zero views, so no view index is valid here.
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(final NodeCreationConfiguration creationConfig) {
        return new GetCategoryInfoNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        return Optional.empty();
    }
}
