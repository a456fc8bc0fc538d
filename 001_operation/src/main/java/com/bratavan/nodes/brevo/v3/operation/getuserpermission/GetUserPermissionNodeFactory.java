/*
 * Creates the user permission node with a fixed set of ports, one config input and two outputs (a
 * table and the config object), along with its dialog and no views.
 */
package com.bratavan.nodes.brevo.v3.operation.getuserpermission;

import com.bratavan.nodes.brevo.v3.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the "GetUserPermission" Node.
 */
public class GetUserPermissionNodeFactory extends ConfigurableNodeFactory<GetUserPermissionNodeModel> {

    @Override
    public GetUserPermissionNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
        // The output order matches the model's execute, which returns the table first and the
        // input config object second.
        var inPorts = new PortType[]{ConfigPortObject.TYPE};
        var outPorts = new PortType[]{BufferedDataTable.TYPE, ConfigPortObject.TYPE};
        return new GetUserPermissionNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        // Declares zero views, so createNodeView is not expected to be called and throws if it is.
        return 0;
    }

    @Override
    public NodeView<GetUserPermissionNodeModel> createNodeView(int viewIndex, GetUserPermissionNodeModel nodeModel) {
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
        return new GetUserPermissionNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // Empty means no configurable ports, so creationConfig plays no part in building the
        // model.
        return Optional.empty();
    }
}
