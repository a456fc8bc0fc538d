/*
 * Tells KNIME how to build this node: one config-port input and two outputs, a data table followed
 * by a config port, both handed to the model's constructor. It supplies the dialog, declares no
 * views, and returns no ports configuration builder, so the port layout stays fixed.
 */
package com.bratavan.nodes.brevo.v3.operation.importcontacts;

import com.bratavan.nodes.brevo.v3.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class ImportContactsNodeFactory extends ConfigurableNodeFactory<ImportContactsNodeModel> {

    /**
     * Output order matters: the model's execute and configure put the table at index 0 and the
     * config at index 1.
     */
    @Override
    public ImportContactsNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
        PortType[] inPorts = new PortType[] {
                // 0
                ConfigPortObject.TYPE //
        };

        PortType[] outPorts = new PortType[] {
                // 0
                BufferedDataTable.TYPE, //
                // 1
                ConfigPortObject.TYPE //
        };

        return new ImportContactsNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        return 0;
    }

    /**
     * Zero views are declared, so any request for a view throws UnsupportedOperationException.
     */
    @Override
    public NodeView<ImportContactsNodeModel> createNodeView(final int viewIndex,
            final ImportContactsNodeModel nodeModel) {
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(final NodeCreationConfiguration creationConfig) {
        return new ImportContactsNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        return Optional.empty();
    }
}
