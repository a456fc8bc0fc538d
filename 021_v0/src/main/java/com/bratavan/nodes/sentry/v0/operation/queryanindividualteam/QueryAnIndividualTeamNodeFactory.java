/*
 * Registers the node: its model gets one config port as input and two outputs, a data table
 * followed by a config port, and the factory supplies the options dialog but no views.
 */
package com.bratavan.nodes.sentry.v0.operation.queryanindividualteam;

import com.bratavan.nodes.sentry.v0.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class QueryAnIndividualTeamNodeFactory extends ConfigurableNodeFactory<QueryAnIndividualTeamNodeModel> {

    @Override
    public QueryAnIndividualTeamNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
        // The model's configure and execute return their arrays in the same order as these
        // out-ports: the table first, then the incoming config passed through.
        final PortType[] inPorts = new PortType[] {
            ConfigPortObject.TYPE
        };
        final PortType[] outPorts = new PortType[] {
            BufferedDataTable.TYPE,
            ConfigPortObject.TYPE,
        };
        return new QueryAnIndividualTeamNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        return 0;
    }

    @Override
    public NodeView<QueryAnIndividualTeamNodeModel> createNodeView(final int viewIndex,
            final QueryAnIndividualTeamNodeModel nodeModel) {
        // Not reached while getNrNodeViews returns 0.
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
        return new QueryAnIndividualTeamNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // Not needed
        return Optional.empty();
    }
}
