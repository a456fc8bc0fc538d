/*
 * Creates a dialog-less node with fixed ports that takes a connection configuration, emits a
 * response table and passes the configuration on.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.getstatus;

import com.bratavan.nodes.stirlingpdf.v1.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class GetStatusNodeFactory extends ConfigurableNodeFactory<GetStatusNodeModel> {

    @Override
    public GetStatusNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
        // There is one configuration input. The outputs are the response table first and the
        // unchanged configuration second, which is the order the model returns them.
        PortType[] inPorts = {ConfigPortObject.TYPE};
        PortType[] outPorts = {BufferedDataTable.TYPE, ConfigPortObject.TYPE};
        return new GetStatusNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        // No views are declared, so createNodeView has nothing to build.
        return 0;
    }

    @Override
    public NodeView<GetStatusNodeModel> createNodeView(final int viewIndex, final GetStatusNodeModel nodeModel) {
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        // Without a dialog, the node runs on the default result format its settings start with.
        return false;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(final NodeCreationConfiguration creationConfig) {
        throw new UnsupportedOperationException();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // Empty means the user cannot add or remove ports.
        return Optional.empty();
    }
}
