/*
 * Registers the node with KNIME and wires the model to the dialog: it creates a model with one
 * configuration input port and two outputs, a result table plus the same configuration type. It
 * also provides the settings dialog and no views. Because the ports builder is empty, these ports
 * are fixed and cannot be changed by the user.
 */
package com.bratavan.nodes.sentry.v0.operation.listanorganizationsenvironments;

import com.bratavan.nodes.sentry.v0.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class ListAnOrganizationsEnvironmentsNodeFactory
        extends ConfigurableNodeFactory<ListAnOrganizationsEnvironmentsNodeModel> {

    @Override
    public ListAnOrganizationsEnvironmentsNodeModel
            createNodeModel(NodeCreationConfiguration creationConfig) {
        // The configuration port supplies the server URL and the HTTP interceptors; the model
        // passes it through as the second output.
        PortType[] inPorts = new PortType[]{ConfigPortObject.TYPE};
        PortType[] outPorts = new PortType[]{
                BufferedDataTable.TYPE,
                ConfigPortObject.TYPE};
        return new ListAnOrganizationsEnvironmentsNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        // With zero views declared, the view factory below only throws
        // UnsupportedOperationException.
        return 0;
    }

    @Override
    public NodeView<ListAnOrganizationsEnvironmentsNodeModel>
            createNodeView(int viewIndex,
                    ListAnOrganizationsEnvironmentsNodeModel nodeModel) {
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane
            createNodeDialogPane(NodeCreationConfiguration creationConfig) {
        return new ListAnOrganizationsEnvironmentsNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // An empty builder means the port layout is exactly the arrays above.
        return Optional.empty();
    }
}
