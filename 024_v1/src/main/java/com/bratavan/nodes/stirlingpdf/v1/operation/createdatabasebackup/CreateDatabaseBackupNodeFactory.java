/*
 * Builds the model for the database-backup node with one config port in and two ports out, a data
 * table and a config port. It also declares that the node has no dialog, no views and no
 * configurable ports.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.createdatabasebackup;

import com.bratavan.nodes.stirlingpdf.v1.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class CreateDatabaseBackupNodeFactory extends ConfigurableNodeFactory<CreateDatabaseBackupNodeModel> {

    @Override
    public CreateDatabaseBackupNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
        // The in port carries the connection spec, which the model reads as a
        // ConfigPortObjectSpec. The same object is passed through unchanged on the second out
        // port.
        final PortType[] inPorts = new PortType[] { //
                ConfigPortObject.TYPE //
        };

        final PortType[] outPorts = new PortType[] { //
                BufferedDataTable.TYPE, //
                ConfigPortObject.TYPE //
        };
        return new CreateDatabaseBackupNodeModel(inPorts, outPorts);
    }

    @Override
    protected boolean hasDialog() {
        return false;
    }

    @Override
    protected int getNrNodeViews() {
        return 0;
    }

    /**
     * Not reached while hasDialog returns false, so this method throws instead of building a pane.
     */
    @Override
    protected NodeDialogPane createNodeDialogPane(final NodeCreationConfiguration creationConfig) {
        throw new UnsupportedOperationException();
    }

    @Override
    public NodeView<CreateDatabaseBackupNodeModel> createNodeView(final int viewIndex, final CreateDatabaseBackupNodeModel nodeModel) {
        throw new UnsupportedOperationException();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        return Optional.empty();
    }

}
