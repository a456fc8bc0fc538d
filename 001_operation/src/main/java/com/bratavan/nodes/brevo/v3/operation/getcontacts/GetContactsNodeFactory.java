/*
 * Registers the contacts node with the framework using a fixed port layout: one config-port input,
 * and two outputs, the response table followed by a config port. It also supplies the options
 * dialog and declares no views.
 */
package com.bratavan.nodes.brevo.v3.operation.getcontacts;

import com.bratavan.nodes.brevo.v3.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class GetContactsNodeFactory extends ConfigurableNodeFactory<GetContactsNodeModel> {

    @Override
    public GetContactsNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
        // Index 0 of the outputs is the table and index 1 the config object, the order the model's
        // arrays use.
        final var inPorts = new PortType[] {ConfigPortObject.TYPE};
        final var outPorts = new PortType[] {BufferedDataTable.TYPE, ConfigPortObject.TYPE};
        return new GetContactsNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        return 0;
    }

    /**
     * No views are declared, so this is never expected to be called and throws if it is.
     */
    @Override
    public NodeView<GetContactsNodeModel> createNodeView(int viewIndex, GetContactsNodeModel nodeModel) {
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
        return new GetContactsNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // An empty builder means the ports are fixed and cannot be added or removed by the user.
        return Optional.empty();
    }

}
