/*
 * Creates the DeleteDomain node with a fixed port layout: one config input, and two outputs made
 * of a response table followed by the config object. It declares a dialog, zero views and no
 * configurable ports, so the view factory method is not meant to be reached.
 */
package com.bratavan.nodes.brevo.v3.operation.deletedomain;

import com.bratavan.nodes.brevo.v3.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the "DeleteDomain" Node.
 * Delete a domain from Brevo
 */
public class DeleteDomainNodeFactory
        extends ConfigurableNodeFactory<DeleteDomainNodeModel> {

    @Override
    public DeleteDomainNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
        // Port types of the resulting node.
        PortType[] inPorts = new PortType[]{ConfigPortObject.TYPE};
        // Output order must match what DeleteDomainNodeModel.execute and configure return: the
        // table first, the passed-through config second.
        PortType[] outPorts = new PortType[]{BufferedDataTable.TYPE, ConfigPortObject.TYPE};

        return new DeleteDomainNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        return 0;
    }

    @Override
    public NodeView<DeleteDomainNodeModel> createNodeView(final int viewIndex, final DeleteDomainNodeModel nodeModel) {
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(final NodeCreationConfiguration creationConfig) {
        return new DeleteDomainNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // An empty builder means the ports set in createNodeModel stay fixed and cannot be added
        // or removed by the user.
        return Optional.empty();
    }
}
