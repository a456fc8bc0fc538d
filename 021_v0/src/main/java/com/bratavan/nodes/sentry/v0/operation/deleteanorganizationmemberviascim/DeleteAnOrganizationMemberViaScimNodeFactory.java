/*
 * Registers the node with the framework. It gives the node a fixed port layout of one config input
 * and two outputs: a data table and the config passed through. It creates the model with those
 * port arrays, supplies the options dialog, and offers no views. Because the ports-configuration
 * builder is empty, users cannot add or remove ports, so this is the only layout the model
 * receives.
 */
package com.bratavan.nodes.sentry.v0.operation.deleteanorganizationmemberviascim;

import com.bratavan.nodes.sentry.v0.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * Delete an organization member via SCIM
 */
public class DeleteAnOrganizationMemberViaScimNodeFactory extends ConfigurableNodeFactory<DeleteAnOrganizationMemberViaScimNodeModel> {

    @Override
    public DeleteAnOrganizationMemberViaScimNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
        PortType[] inPorts = new PortType[] { ConfigPortObject.TYPE };
        // Output order matters: execute and configure return the response table at index 0 and the
        // passed-through config at index 1.
        PortType[] outPorts = new PortType[] { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
        return new DeleteAnOrganizationMemberViaScimNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        // With zero views declared, the framework has no index to request, so createNodeView below
        // only throws.
        return 0;
    }

    @Override
    public NodeView<DeleteAnOrganizationMemberViaScimNodeModel> createNodeView(int viewIndex, DeleteAnOrganizationMemberViaScimNodeModel nodeModel) {
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
        return new DeleteAnOrganizationMemberViaScimNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // An empty builder makes the port layout fixed rather than user-configurable.
        return Optional.empty();
    }

}
