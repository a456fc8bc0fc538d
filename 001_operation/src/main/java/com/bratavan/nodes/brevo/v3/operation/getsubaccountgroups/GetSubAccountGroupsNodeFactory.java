/*
 * Builds the model for a node that takes one connection-config input and produces two outputs: a
 * table with the response, then the same config passed on so later nodes can reuse it. The node
 * has no views and no dialog, so its settings stay at their defaults unless loaded from saved
 * settings. No ports configuration builder is supplied, so users cannot change this port layout.
 */
package com.bratavan.nodes.brevo.v3.operation.getsubaccountgroups;

import com.bratavan.nodes.brevo.v3.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class GetSubAccountGroupsNodeFactory
        extends ConfigurableNodeFactory<GetSubAccountGroupsNodeModel> {

    @Override
    public GetSubAccountGroupsNodeModel createNodeModel(
            final NodeCreationConfiguration creationConfig) {
        // The model reads index 0 as the config and returns the table first and the config second,
        // so the order in both arrays must stay as it is.
        PortType[] inPorts = new PortType[]{
                ConfigPortObject.TYPE,
        };
        PortType[] outPorts = new PortType[]{
                BufferedDataTable.TYPE,
                ConfigPortObject.TYPE,
        };
        return new GetSubAccountGroupsNodeModel(inPorts, outPorts);
    }


    @Override
    protected int getNrNodeViews() {
        return 0;
    }

    @Override
    public NodeView<GetSubAccountGroupsNodeModel> createNodeView(final int viewIndex,
                                        final GetSubAccountGroupsNodeModel nodeModel) {
        // Unreachable while getNrNodeViews returns zero.
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return false;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(
            final NodeCreationConfiguration creationConfig) {
        // Not called while hasDialog returns false; a real pane is needed here before the dialog
        // is turned on.
        throw new UnsupportedOperationException();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        return Optional.empty();
    }
}
