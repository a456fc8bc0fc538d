/*
 * Creates the model and dialog that the KNIME framework uses for this node. The model gets one
 * config port in, and two ports out: a data table first, then the config port object. The node has
 * no views but does have a dialog. Because no ports configuration builder is supplied, this port
 * layout is fixed.
 */
package com.bratavan.nodes.brevo.v3.operation.edituserpermission;

import com.bratavan.nodes.brevo.v3.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>ConfigurableNodeFactory</code> for the "EditUserPermission" Node.
 */
public class EditUserPermissionNodeFactory
        extends ConfigurableNodeFactory<EditUserPermissionNodeModel> {

    /**
     * {@inheritDoc}
     */
    @Override
    public EditUserPermissionNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
        // The single input carries the connection configuration, from which the model reads the
        // server URL and the interceptors.
        final PortType[] inPorts = new PortType[] { ConfigPortObject.TYPE };
        // The order matters because the model returns the response table at index 0 and passes the
        // input config object through at index 1.
        final PortType[] outPorts = new PortType[] { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
        return new EditUserPermissionNodeModel(inPorts, outPorts);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getNrNodeViews() {
        // Reporting zero views matches createNodeView below, which throws instead of building one.
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public NodeView<EditUserPermissionNodeModel> createNodeView(final int viewIndex,
            final EditUserPermissionNodeModel nodeModel) {
        throw new UnsupportedOperationException();
    }
 
    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean hasDialog() {
        // Returning true goes with createNodeDialogPane, which supplies the Options dialog.
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected NodeDialogPane createNodeDialogPane(final NodeCreationConfiguration creationConfig) {
        return new EditUserPermissionNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // An empty Optional means the user cannot add or remove ports; the arrays in
        // createNodeModel are the only layout.
        return Optional.empty();
    }
}
