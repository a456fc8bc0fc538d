/*
 * Registers the node with a fixed port layout: one config port in, and a data table plus the
 * config port out. It also declares that the node has no views and uses CreateEventNodeDialog as
 * its dialog.
 */
package com.bratavan.nodes.brevo.v3.operation.createevent;

import com.bratavan.nodes.brevo.v3.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class CreateEventNodeFactory extends ConfigurableNodeFactory<CreateEventNodeModel> {

    @Override
    public CreateEventNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
        // The incoming config port supplies the server URL and the client interceptors. The model
        // forwards it unchanged on output port 1 so further nodes can be chained.
        final PortType[] inPorts = {
            ConfigPortObject.TYPE
        };
        final PortType[] outPorts = {
            BufferedDataTable.TYPE,
            ConfigPortObject.TYPE
        };
        return new CreateEventNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        // With zero views, createNodeView is not expected to be called, and it throws if it is.
        return 0;
    }

    @Override
    public NodeView<CreateEventNodeModel> createNodeView(final int viewIndex, final CreateEventNodeModel nodeModel) {
        throw new UnsupportedOperationException(); // no views
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(final NodeCreationConfiguration creationConfig) {
        // A new dialog is created per call; the framework fills it through loadSettingsFrom.
        return new CreateEventNodeDialog();
    }

    @Override
    protected Optional<ConfigurableNodeFactory.PortsConfigurationBuilder>
            createPortsConfigBuilder() {
        // An empty Optional means users cannot add or remove ports.
        return Optional.empty();
    }

}
