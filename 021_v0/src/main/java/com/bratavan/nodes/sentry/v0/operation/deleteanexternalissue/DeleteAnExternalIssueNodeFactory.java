/*
 * Creates the node parts for the delete operation, wiring one configuration input port to a table
 * output and a configuration output. The ports are fixed, there are no views, and there is one
 * dialog.
 */
package com.bratavan.nodes.sentry.v0.operation.deleteanexternalissue;

import com.bratavan.nodes.sentry.v0.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class DeleteAnExternalIssueNodeFactory extends ConfigurableNodeFactory<DeleteAnExternalIssueNodeModel> {

    @Override
    public DeleteAnExternalIssueNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {

        // The output order (table first, configuration second) must match the arrays the model
        // returns from configure and execute.
        PortType[] inPorts = new PortType[] {
            ConfigPortObject.TYPE,
        };
        PortType[] outPorts = new PortType[] {
            BufferedDataTable.TYPE,
            ConfigPortObject.TYPE,
        };
        return new DeleteAnExternalIssueNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        // With zero views, createNodeView is not expected to be reached, so it throws.
        return 0;
    }

    @Override
    public NodeView<DeleteAnExternalIssueNodeModel> createNodeView(int viewIndex, DeleteAnExternalIssueNodeModel nodeModel) {
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
        return new DeleteAnExternalIssueNodeDialog();
    }

    /**
     * An empty builder means the user cannot add or remove ports.
     */
    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        return Optional.empty();
    }
}
