/*
 * Creates the contacts-from-list node: its model with fixed ports and its options dialog. The node
 * has no views.
 */
package com.bratavan.nodes.brevo.v3.operation.getcontactsfromlist;

import com.bratavan.nodes.brevo.v3.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the GetContactsFromListNode.
 *
 */
public class GetContactsFromListNodeFactory extends ConfigurableNodeFactory<GetContactsFromListNodeModel> {

    @Override
    public GetContactsFromListNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
        // The model takes one configuration port as input. It produces a data table at output
        // index 0 and a configuration port at index 1, in that order.
        final PortType[] inPorts = new PortType[] { ConfigPortObject.TYPE };
        final PortType[] outPorts = new PortType[] { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
        return new GetContactsFromListNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        return 0;
    }

    @Override
    public NodeView<GetContactsFromListNodeModel> createNodeView(final int viewIndex, final GetContactsFromListNodeModel nodeModel) {
        // The view count is 0, so this method is not expected to be called.
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(final NodeCreationConfiguration creationConfig) {
        return new GetContactsFromListNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // An empty builder means the ports are fixed and users cannot add or remove them.
        return Optional.empty();
    }

}
