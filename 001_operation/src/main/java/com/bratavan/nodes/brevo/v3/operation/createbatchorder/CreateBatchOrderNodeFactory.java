/*
 * Registers the batch order status node: one configuration input port, and two outputs carrying a
 * result table and the configuration passed through. It has a dialog, no views, and a fixed port
 * layout.
 */
package com.bratavan.nodes.brevo.v3.operation.createbatchorder;

import com.bratavan.nodes.brevo.v3.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class CreateBatchOrderNodeFactory extends ConfigurableNodeFactory<CreateBatchOrderNodeModel> {

    @Override
    public CreateBatchOrderNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
        // Both outputs are fixed here; the model forwards the input config object on the second
        // port.
        final PortType[] inPorts = {ConfigPortObject.TYPE};
        final PortType[] outPorts = {BufferedDataTable.TYPE, ConfigPortObject.TYPE};
        return new CreateBatchOrderNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        return 0;
    }

    @Override
    public NodeView<CreateBatchOrderNodeModel> createNodeView(final int viewIndex, final CreateBatchOrderNodeModel nodeModel) {
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
        return new CreateBatchOrderNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        return Optional.empty();
    }

}
