/*
 * Wires the node together. It creates a model with one config-port input and two outputs, a data
 * table and the config port again. It also supplies the options dialog. It offers no views and no
 * user-configurable ports.
 */
package com.bratavan.nodes.sentry.v0.operation.deleteanorganizationmember;

import com.bratavan.nodes.sentry.v0.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class DeleteAnOrganizationMemberNodeFactory extends ConfigurableNodeFactory<DeleteAnOrganizationMemberNodeModel> {

    @Override
    public DeleteAnOrganizationMemberNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
        PortType[] inPorts = new PortType[] { ConfigPortObject.TYPE };
        // Output 0 is the response table. Output 1 hands the input config port on, so further
        // nodes can reuse it.
        PortType[] outPorts = new PortType[] { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
        return new DeleteAnOrganizationMemberNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        // A count of zero means createNodeView below is not expected to be asked for any view.
        return 0;
    }

    @Override
    public NodeView<DeleteAnOrganizationMemberNodeModel> createNodeView(int viewIndex, DeleteAnOrganizationMemberNodeModel nodeModel) {
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
        return new DeleteAnOrganizationMemberNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // Empty means the port layout is always the fixed one built in createNodeModel.
        return Optional.empty();
    }

}
