/*
 * Builds the model for a node with no dialog and no views that reads CRM task types. The node has
 * one config port in, and a response table plus the same config object out.
 */
package com.bratavan.nodes.brevo.v3.operation.getcrmtasktypes;

import com.bratavan.nodes.brevo.v3.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

@SuppressWarnings("restriction")
public class GetCrmTasktypesNodeFactory extends ConfigurableNodeFactory<GetCrmTasktypesNodeModel> {

    public GetCrmTasktypesNodeFactory() {}

    @Override
    public final GetCrmTasktypesNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
        // These arrays fix the model's port layout. Execute and configure read the config at input
        // 0, and they must return the table first and the config second to match outPorts.
        final PortType[] inPorts = { ConfigPortObject.TYPE };
        final PortType[] outPorts = { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
        return new GetCrmTasktypesNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        return 0;
    }
    
    @Override
    public NodeView<GetCrmTasktypesNodeModel> createNodeView(final int viewIndex, final GetCrmTasktypesNodeModel nodeModel) {
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        // With no dialog, the model keeps its default settings unless saved settings are loaded
        // into it.
        return false;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(final NodeCreationConfiguration creationConfig) {
        throw new UnsupportedOperationException();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        return Optional.empty();
    }
}
