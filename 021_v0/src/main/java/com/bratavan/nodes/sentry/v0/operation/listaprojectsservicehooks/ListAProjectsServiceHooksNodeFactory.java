/*
 * Supplies KNIME with this node's model and dialog. The model has one config port as input and two
 * outputs: a data table, then a config port. The node has no views, and the port layout is fixed.
 */
package com.bratavan.nodes.sentry.v0.operation.listaprojectsservicehooks;

import com.bratavan.nodes.sentry.v0.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class ListAProjectsServiceHooksNodeFactory
        extends ConfigurableNodeFactory<ListAProjectsServiceHooksNodeModel> {

    @Override
    public ListAProjectsServiceHooksNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
        // inObjects[0] in the model's execute comes from this port and provides the base URL and
        // the client interceptors.
        final PortType[] inPorts = new PortType[] { ConfigPortObject.TYPE };
        // The order must match execute and configure, which return the table first and the
        // incoming config second.
        final PortType[] outPorts = new PortType[] { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
        return new ListAProjectsServiceHooksNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        return 0;
    }

    @Override
    public NodeView<ListAProjectsServiceHooksNodeModel> createNodeView(final int viewIndex,
            final ListAProjectsServiceHooksNodeModel nodeModel) {
        // getNrNodeViews reports zero, so no view index is valid.
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
        return new ListAProjectsServiceHooksNodeDialog();
    }

    @Override
    protected Optional<ConfigurableNodeFactory.PortsConfigurationBuilder> createPortsConfigBuilder() {
        // An empty result means users cannot add or remove ports, so the arrays in createNodeModel
        // define the only layout.
        return Optional.empty();
    }
}
