/*
 * Creates the list-creation node with a fixed port layout: one connection-config input and two
 * outputs, the response table followed by the config passed through. It declares a dialog and no
 * views. It also returns no port configuration builder, so the port layout cannot be changed.
 */
package com.bratavan.nodes.brevo.v3.operation.createlist;

import com.bratavan.nodes.brevo.v3.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the "Create List" Node.
 *
 */
public class CreateListNodeFactory extends ConfigurableNodeFactory<CreateListNodeModel> {

    /**
     * Creates a new instance of {@link CreateListNodeFactory}.
     */
    public CreateListNodeFactory() {
    }

    @Override
    public CreateListNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
        // The port order here must match the model's execute and configure, which put the response
        // table at index 0 and the incoming config at index 1.
        final PortType inPort = ConfigPortObject.TYPE;
        final PortType[] inPorts = new PortType[] { inPort };

        final PortType outPort1 = BufferedDataTable.TYPE;

        final PortType outPort2 = ConfigPortObject.TYPE;

        PortType[] outPorts = new PortType[] {outPort1, outPort2};

        return new CreateListNodeModel(inPorts, outPorts);

    }

    @Override
    protected int getNrNodeViews() {
        return 0;
    }

    @Override
    public NodeView<CreateListNodeModel> createNodeView(final int viewIndex, final CreateListNodeModel nodeModel) {
        // With zero views declared, no view index is valid.
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(final NodeCreationConfiguration creationConfig) {
        return new CreateListNodeDialog();
    }

    @Override
    protected Optional<ConfigurableNodeFactory.PortsConfigurationBuilder> createPortsConfigBuilder() {
        return Optional.empty();
    }
}
