/*
 * Registers the node with KNIME: it creates the model with one configuration input port and two
 * outputs (a data table and the passed-through configuration), and supplies the options dialog. It
 * declares no views and a fixed port layout.
 */
package com.bratavan.nodes.brevo.v3.operation.getfolderlists;

import com.bratavan.nodes.brevo.v3.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the node that returns all lists in a folder.
 *
 */
public class GetFolderListsNodeFactory extends ConfigurableNodeFactory<GetFolderListsNodeModel> {

    /**
     * {@inheritDoc}
     */
    @Override
    public GetFolderListsNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
        // The model reads the connection spec from input 0 and returns the table at output 0 and
        // the input object at output 1, so both arrays must keep this order.
        final PortType[] inPorts = new PortType[] {ConfigPortObject.TYPE};
        final PortType[] outPorts = new PortType[] {BufferedDataTable.TYPE, ConfigPortObject.TYPE};
        return new GetFolderListsNodeModel(inPorts, outPorts);
    }


    /**
     * {@inheritDoc}
     */
    @Override
    protected int getNrNodeViews() {
        return 0;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public NodeView<GetFolderListsNodeModel> createNodeView(final int viewIndex, final GetFolderListsNodeModel nodeModel) {
        // With getNrNodeViews returning 0, KNIME has no view index to request here.
        throw new UnsupportedOperationException();
    }


    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean hasDialog() {
        return true;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    protected NodeDialogPane createNodeDialogPane(final NodeCreationConfiguration creationConfig) {
        return new GetFolderListsNodeDialog();
    }


    /**
     * {@inheritDoc}
     */
    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // Empty, so the ports are exactly the arrays built in createNodeModel and the user cannot
        // add or remove them.
        return Optional.empty();
    }

}
