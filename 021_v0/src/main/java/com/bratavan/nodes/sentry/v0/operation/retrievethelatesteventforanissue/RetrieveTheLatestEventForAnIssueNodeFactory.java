/*
 * Registers the node with the KNIME framework. It builds the model with a fixed port layout and
 * supplies the options dialog. It declares no views and no user-configurable ports. The model gets
 * one configuration input port and produces a data table plus a configuration port.
 */
package com.bratavan.nodes.sentry.v0.operation.retrievethelatesteventforanissue;

import com.bratavan.nodes.sentry.v0.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the "RetrieveTheLatestEventForAnIssue" Node.
 * Most recent event for an issue
 *
 */
public class RetrieveTheLatestEventForAnIssueNodeFactory
        extends ConfigurableNodeFactory<RetrieveTheLatestEventForAnIssueNodeModel> {

    @Override
    public RetrieveTheLatestEventForAnIssueNodeModel createNodeModel(
            NodeCreationConfiguration creationConfig) {
        // The incoming configuration object is returned again as the second output, so the same
        // connection settings can be passed on to following nodes.
        PortType[] inPorts = new PortType[]{ConfigPortObject.TYPE};
        PortType[] outPorts = new PortType[]{BufferedDataTable.TYPE, ConfigPortObject.TYPE};
        return new RetrieveTheLatestEventForAnIssueNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        return 0;
    }

    /**
     * With zero views declared there is no valid view index, so any call is refused.
     */
    @Override
    public NodeView<RetrieveTheLatestEventForAnIssueNodeModel> createNodeView(final int viewIndex,
                                                                              final RetrieveTheLatestEventForAnIssueNodeModel nodeModel) {
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(
            final NodeCreationConfiguration creationConfig) {
        return new RetrieveTheLatestEventForAnIssueNodeDialog();
    }

    /**
     * There are no dynamic port groups, so the layout in createNodeModel is the only one.
     */
    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        return Optional.empty();
    }
}
