/*
 * Registers the node with KNIME: it fixes the ports at one config-port input and two outputs, a
 * data table plus the config port, offers no views, and supplies the options dialog.
 */
package com.bratavan.nodes.brevo.v3.operation.getcrmnotes;

import com.bratavan.nodes.brevo.v3.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the "GetCrmNotes" Node.
 *
 */
public class GetCrmNotesNodeFactory extends ConfigurableNodeFactory<GetCrmNotesNodeModel> {

    /**
     * {@inheritDoc}
     */
    @Override
    public GetCrmNotesNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
        // The creation configuration is ignored and the ports are fixed here; because
        // createPortsConfigBuilder returns empty, users cannot add or remove ports.
        PortType[] inPorts = { ConfigPortObject.TYPE };
        PortType[] outPorts = { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
        return new GetCrmNotesNodeModel(inPorts, outPorts);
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
    public NodeView<GetCrmNotesNodeModel> createNodeView(final int viewIndex, final GetCrmNotesNodeModel nodeModel) {
        // Never reached in normal use because getNrNodeViews reports zero views.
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
        return new GetCrmNotesNodeDialog();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // Empty means no configurable ports, which keeps the port layout of createNodeModel.
        return Optional.empty();
    }
}
