/*
 * Registers the create-contact node with KNIME. The model gets one configuration input port and
 * two outputs: the response table, followed by the configuration passed through. The node offers
 * the dialog but no views. Because the port list is built here and no ports-configuration builder
 * is returned, the ports are fixed.
 */
package com.bratavan.nodes.brevo.v3.operation.createcontact;

import com.bratavan.nodes.brevo.v3.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class CreateContactNodeFactory extends ConfigurableNodeFactory<CreateContactNodeModel> {

    @Override
    public CreateContactNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
        PortType[] inPorts  = new PortType[] { ConfigPortObject.TYPE };
        PortType[] outPorts = new PortType[] { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
        return new CreateContactNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        return 0;
    }

    /**
     * Not reached in normal use, because the view count is zero.
     */
    @Override
    public NodeView<CreateContactNodeModel> createNodeView(final int viewIndex, final CreateContactNodeModel nodeModel) {
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
        return new CreateContactNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        return Optional.empty();
    }
}
