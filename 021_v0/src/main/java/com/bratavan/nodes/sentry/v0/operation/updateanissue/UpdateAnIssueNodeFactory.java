/*
 * Registers the issue-update node: it creates the model with one configuration input port and two
 * outputs, the response table and the passed-through configuration, and supplies the options
 * dialog.
 */
package com.bratavan.nodes.sentry.v0.operation.updateanissue;

import com.bratavan.nodes.sentry.v0.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the "UpdateAnIssue" Node.
 *
 */
public class UpdateAnIssueNodeFactory extends ConfigurableNodeFactory<UpdateAnIssueNodeModel> {

    @Override
    public UpdateAnIssueNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
        final var inPorts = new PortType[]{ConfigPortObject.TYPE};
        // The order matters: the model returns the table first and the input configuration object
        // second.
        final var outPorts = new PortType[]{BufferedDataTable.TYPE, ConfigPortObject.TYPE};
        return new UpdateAnIssueNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        // With a view count of zero there is no valid view index, and createNodeView throws for
        // any call.
        return 0;
    }

    @Override
    public NodeView<UpdateAnIssueNodeModel> createNodeView(final int viewIndex, final UpdateAnIssueNodeModel nodeModel) {
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(final NodeCreationConfiguration creationConfig) {
        return new UpdateAnIssueNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // An empty builder keeps the port layout fixed at the types chosen in createNodeModel.
        return Optional.empty();
    }
}
