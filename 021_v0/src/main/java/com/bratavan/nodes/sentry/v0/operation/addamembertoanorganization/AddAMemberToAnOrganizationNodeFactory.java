/*
 * Creates the node's model and dialog with a fixed port layout: one configuration input, and two
 * outputs, the response table followed by the configuration passed on. No views are offered, and
 * the empty ports configuration builder means ports cannot be added or removed.
 */
package com.bratavan.nodes.sentry.v0.operation.addamembertoanorganization;

import com.bratavan.nodes.sentry.v0.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the "AddAMemberToAnOrganization" Node.
 *
 */
public class AddAMemberToAnOrganizationNodeFactory extends ConfigurableNodeFactory<AddAMemberToAnOrganizationNodeModel> {

    @Override
    public AddAMemberToAnOrganizationNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
        // Order matters: the model returns the table at index 0 and the input configuration at
        // index 1, matching outPorts.
        PortType[] inPorts = new PortType[]{ConfigPortObject.TYPE};
        PortType[] outPorts = new PortType[]{BufferedDataTable.TYPE, ConfigPortObject.TYPE};
        return new AddAMemberToAnOrganizationNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        return 0;
    }

    @Override
    public NodeView<AddAMemberToAnOrganizationNodeModel> createNodeView(final int viewIndex, final AddAMemberToAnOrganizationNodeModel nodeModel) {
        // With zero views declared in getNrNodeViews, a call here has no valid index and throws.
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
        return new AddAMemberToAnOrganizationNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        return Optional.empty();
    }
}
