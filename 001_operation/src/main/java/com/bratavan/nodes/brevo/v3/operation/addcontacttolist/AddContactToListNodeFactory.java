/*
 * Creates the model and dialog for a node with one configuration input port and two outputs, a
 * response table and that configuration, with no views and a fixed port layout.
 */
package com.bratavan.nodes.brevo.v3.operation.addcontacttolist;

import com.bratavan.nodes.brevo.v3.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the "AddContactToList" Node.
 */
public class AddContactToListNodeFactory extends ConfigurableNodeFactory<AddContactToListNodeModel> {

    @Override
    public AddContactToListNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
        // Output order matters: the model returns the table at index 0 and passes the input
        // configuration through at index 1.
        final PortType[] inPorts = new PortType[]{ConfigPortObject.TYPE};
        final PortType[] outPorts = new PortType[]{BufferedDataTable.TYPE, ConfigPortObject.TYPE};
        return new AddContactToListNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        return 0;
    }

    @Override
    public NodeView<AddContactToListNodeModel> createNodeView(final int viewIndex, final AddContactToListNodeModel nodeModel) {
        // getNrNodeViews reports zero views, so there is no view index to serve here.
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(final NodeCreationConfiguration creationConfig) {
        return new AddContactToListNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // Empty means the port layout in createNodeModel cannot be changed by the user.
        return Optional.empty();
    }

}
