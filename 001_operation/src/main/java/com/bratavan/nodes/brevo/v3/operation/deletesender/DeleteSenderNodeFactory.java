/*
 * Registers the delete-sender node with KNIME. The model gets one configuration port in, and a
 * data table plus that configuration port out. A dialog is provided, and there are no views and no
 * user-configurable ports.
 */
package com.bratavan.nodes.brevo.v3.operation.deletesender;

import com.bratavan.nodes.brevo.v3.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class DeleteSenderNodeFactory extends ConfigurableNodeFactory<DeleteSenderNodeModel> {

    @Override
    public DeleteSenderNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
        PortType[] inPorts = new PortType[]{ConfigPortObject.TYPE};
        PortType[] outPorts = new PortType[]{BufferedDataTable.TYPE, ConfigPortObject.TYPE};
        return new DeleteSenderNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        return 0;
    }

    @Override
    public NodeView<DeleteSenderNodeModel> createNodeView(final int viewIndex,
        final DeleteSenderNodeModel nodeModel) {
        // KNIME asks for views by index below getNrNodeViews, which is 0 here, so this is not
        // expected to be reached.
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @SuppressWarnings({ "rawtypes", "unchecked" })
    @Override
    protected NodeDialogPane createNodeDialogPane(final NodeCreationConfiguration creationConfig) {
        return new DeleteSenderNodeDialog();
    }

    @SuppressWarnings("rawtypes")
    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // Empty means the ports stay as fixed in createNodeModel and cannot be changed by the
        // user.
        return Optional.empty();
    }
}
