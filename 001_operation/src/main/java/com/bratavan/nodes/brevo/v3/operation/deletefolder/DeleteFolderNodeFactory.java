/*
 * Registers the folder-deletion node with the framework: it fixes the ports, supplies the dialog
 * and reports that the node has no views. createNodeModel always builds one configuration input
 * port and two outputs, a data table followed by the passed-through configuration. Because
 * createPortsConfigBuilder returns empty, the user cannot add or remove ports.
 */
package com.bratavan.nodes.brevo.v3.operation.deletefolder;

import com.bratavan.nodes.brevo.v3.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the "DeleteFolder" Node. Deletes a folder.
 */
public class DeleteFolderNodeFactory
        extends ConfigurableNodeFactory<DeleteFolderNodeModel>
{
    @Override
    public DeleteFolderNodeModel createNodeModel(
            final NodeCreationConfiguration creationConfig)
    {
        PortType[] inPorts = { ConfigPortObject.TYPE };
        PortType[] outPorts = { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
        return new DeleteFolderNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews()
    {
        return 0;
    }

    @Override
    public NodeView<DeleteFolderNodeModel> createNodeView(final int viewIndex,
            final DeleteFolderNodeModel nodeModel)
    {
        // With zero views reported there is no valid index to request, so any call throws.
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog()
    {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(
            final NodeCreationConfiguration creationConfig)
    {
        return new DeleteFolderNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder()
    {
        return Optional.empty();
    }

}
