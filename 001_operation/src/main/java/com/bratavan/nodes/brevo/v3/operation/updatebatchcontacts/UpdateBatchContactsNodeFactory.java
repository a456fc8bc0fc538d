/*
 * Registers the node with KNIME and creates both of its parts: a model wired to one config input
 * port, and the options dialog. The model gets two outputs: the response table, and the config
 * object passed through. The node has no views and no configurable ports.
 */
package com.bratavan.nodes.brevo.v3.operation.updatebatchcontacts;

import com.bratavan.nodes.brevo.v3.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * Brevo V3 Node Factory
 * 
 *
 */
public class UpdateBatchContactsNodeFactory extends ConfigurableNodeFactory<UpdateBatchContactsNodeModel> {

    @Override
    public UpdateBatchContactsNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
        final PortType[] inPorts = { ConfigPortObject.TYPE };
        // Output order matters: the model returns the response table first and the config second,
        // matching this array.
        final PortType[] outPorts = { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
        return new UpdateBatchContactsNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        return 0;
    }

    @Override
    public NodeView<UpdateBatchContactsNodeModel> createNodeView(final int viewIndex, final UpdateBatchContactsNodeModel nodeModel) {
        // Never needed in practice, since getNrNodeViews reports zero views.
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(final NodeCreationConfiguration creationConfig) {
        return new UpdateBatchContactsNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // Empty, so users cannot add or remove ports and the arrays above stay fixed.
        return Optional.empty();
    }
}
