/*
 * Creates the issue-removal node model with one configuration input port and two output ports: a
 * data table and the configuration passed through. It also creates the node's dialog. The node has
 * no views and a fixed set of ports.
 */
package com.bratavan.nodes.sentry.v0.operation.removeanissue;

import com.bratavan.nodes.sentry.v0.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the "Remove an Issue" Node.
 */
public class RemoveAnIssueNodeFactory extends ConfigurableNodeFactory<RemoveAnIssueNodeModel> {

    @SuppressWarnings("deprecation")
    @Override
    public RemoveAnIssueNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
        // Port order matters: the model reads the configuration from index 0 and returns the table
        // first, followed by the configuration.
        final PortType[] inPorts = new PortType[] {
                ConfigPortObject.TYPE
        };
        final PortType[] outPorts = new PortType[] {
                BufferedDataTable.TYPE
                , ConfigPortObject.TYPE
        };
        return new RemoveAnIssueNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        return 0;
    }

    @Override
    public NodeView<RemoveAnIssueNodeModel> createNodeView(final int viewIndex,
            final RemoveAnIssueNodeModel nodeModel) {
        // Zero views are reported, so any call here throws.
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(final NodeCreationConfiguration creationConfig) {
        return new RemoveAnIssueNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // Empty means the ports are fixed and users cannot add or remove them.
        return Optional.empty();
    }

}
