/*
 * Creates the attributes-request node with one config port in and a data table plus the config
 * port out, and declares that the node has no views, no dialog and no user-configurable ports.
 */
package com.bratavan.nodes.brevo.v3.operation.getattributes;

import com.bratavan.nodes.brevo.v3.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class GetAttributesNodeFactory extends ConfigurableNodeFactory<GetAttributesNodeModel> {

    @Override
    public GetAttributesNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
        final PortType[] inPorts = new PortType[] { //
            ConfigPortObject.TYPE, //
        };

        final PortType[] outPorts = new PortType[] { //
            BufferedDataTable.TYPE, //
            ConfigPortObject.TYPE, //
        };

        return new GetAttributesNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        return 0;
    }

    /**
     * getNrNodeViews returns 0, so no view index is valid and this throws instead of building a
     * view.
     */
    @Override
    public NodeView<GetAttributesNodeModel> createNodeView(final int viewIdx, final GetAttributesNodeModel nodeModel) {
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return false;
    }

    /**
     * A dialog is requested only when hasDialog returns true, which it never does here, hence the
     * throw.
     */
    @Override
    protected NodeDialogPane createNodeDialogPane(final NodeCreationConfiguration creationConfig) {
        throw new UnsupportedOperationException();
    }

    /**
     * An empty builder keeps the port layout from createNodeModel fixed.
     */
    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        return Optional.empty();
    }

}
