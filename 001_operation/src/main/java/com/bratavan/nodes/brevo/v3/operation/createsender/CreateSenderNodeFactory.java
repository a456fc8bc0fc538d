/*
 * Wires up the create-sender node. The model gets one config input port and two outputs, a data
 * table followed by the config port, and the dialog is a CreateSenderNodeDialog. The port layout
 * is fixed because no ports configuration builder is offered, and the node has no views.
 */
package com.bratavan.nodes.brevo.v3.operation.createsender;

import com.bratavan.nodes.brevo.v3.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class CreateSenderNodeFactory extends ConfigurableNodeFactory<CreateSenderNodeModel> {

    @Override
    public CreateSenderNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
        var inPorts = new PortType[]{ConfigPortObject.TYPE};
        var outPorts = new PortType[]{BufferedDataTable.TYPE, ConfigPortObject.TYPE};
        return new CreateSenderNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        return 0;
    }

    /**
     * The framework asks for views only by index, and getNrNodeViews reports none, so this method
     * is not expected to be called.
     */
    @Override
    public NodeView<CreateSenderNodeModel> createNodeView(final int viewIndex, final CreateSenderNodeModel nodeModel) {
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(final NodeCreationConfiguration creationConfig) {
        return new CreateSenderNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        return Optional.empty();
    }
}
