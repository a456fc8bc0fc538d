/*
 * Registers the node with the framework. It supplies the model with a fixed port layout: one
 * config-port input, and two outputs, a data table followed by the config port. It also supplies
 * the dialog and declares no views. Because createPortsConfigBuilder returns empty, users cannot
 * add or remove ports.
 */
package com.bratavan.nodes.brevo.v3.operation.getcorporateuserpermission;

import com.bratavan.nodes.brevo.v3.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class GetCorporateUserPermissionNodeFactory
    extends ConfigurableNodeFactory<GetCorporateUserPermissionNodeModel> {

    public GetCorporateUserPermissionNodeFactory() {
        super();
    }

    @Override
    public GetCorporateUserPermissionNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
        // With exactly one input, the model's getNrInPorts() is 1, so its pass-through branches
        // forward the input config port as the second output.
        PortType[] inPorts = new PortType[] {ConfigPortObject.TYPE};
        PortType[] outPorts = new PortType[] {BufferedDataTable.TYPE, ConfigPortObject.TYPE};
        return new GetCorporateUserPermissionNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        return 0;
    }

    @Override
    public NodeView<GetCorporateUserPermissionNodeModel> createNodeView(int viewIndex, GetCorporateUserPermissionNodeModel nodeModel) {
        // No view index is valid because getNrNodeViews reports zero views.
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
        return new GetCorporateUserPermissionNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        return Optional.empty();
    }
}
