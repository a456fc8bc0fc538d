/*
 * Creates the node with a fixed port layout: one configuration port in, and a data table plus a
 * configuration port out. The node has a settings dialog and no views.
 */
package com.bratavan.nodes.sentry.v0.operation.deleteaclientkey;

import com.bratavan.nodes.sentry.v0.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class DeleteAClientKeyNodeFactory extends ConfigurableNodeFactory<DeleteAClientKeyNodeModel> {

    @Override
    public DeleteAClientKeyNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
        // The table port comes first in the outputs; the model returns the table and then the
        // forwarded configuration object in that same order.
        final PortType[] inPorts = new PortType[]{ConfigPortObject.TYPE};
        final PortType[] outPorts = new PortType[]{BufferedDataTable.TYPE, ConfigPortObject.TYPE};
        return new DeleteAClientKeyNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        return 0;
    }

    @Override
    public NodeView<DeleteAClientKeyNodeModel> createNodeView(final int viewIndex, final DeleteAClientKeyNodeModel nodeModel) {
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(final NodeCreationConfiguration creationConfig) {
        return new DeleteAClientKeyNodeDialog();
    }

    /**
     * Returning empty means the user cannot add or remove ports.
     */
    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        return Optional.empty();
    }

}
