/*
 * Registers the get-folders node with KNIME. It creates the model with one configuration port in,
 * and a data table plus the same configuration port type out. It supplies the options dialog and
 * offers no views.
 */
package com.bratavan.nodes.brevo.v3.operation.getfolders;

import com.bratavan.nodes.brevo.v3.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class GetFoldersNodeFactory extends ConfigurableNodeFactory<GetFoldersNodeModel> {

    /**
     * Port order matters: the model's execute and configure return the table first and the
     * passed-through configuration second.
     */
    @Override
    public GetFoldersNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
        PortType[] inPorts = new PortType[]{ConfigPortObject.TYPE};
        PortType[] outPorts = new PortType[]{BufferedDataTable.TYPE, ConfigPortObject.TYPE};
        return new GetFoldersNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        return 0;
    }

    @Override
    public NodeView<GetFoldersNodeModel> createNodeView(int viewIndex, GetFoldersNodeModel nodeModel) {
        // getNrNodeViews reports zero views, so no view index is valid here.
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
        return new GetFoldersNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // Empty means the ports stay fixed as built in createNodeModel.
        return Optional.empty();
    }
}
