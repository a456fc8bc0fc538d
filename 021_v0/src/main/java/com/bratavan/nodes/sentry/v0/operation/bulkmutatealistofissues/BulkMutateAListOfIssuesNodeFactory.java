/*
 * Creates the node's model and dialog with a fixed port layout: one configuration port in, and a
 * data table plus the same configuration port type out. The node offers no views, and the user
 * cannot reconfigure its ports.
 */
package com.bratavan.nodes.sentry.v0.operation.bulkmutatealistofissues;

import com.bratavan.nodes.sentry.v0.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the Bulk Mutate a List of Issues node.
 */
public class BulkMutateAListOfIssuesNodeFactory extends ConfigurableNodeFactory<BulkMutateAListOfIssuesNodeModel> {

    /**
     * {@inheritDoc}
     */
    @Override
    public BulkMutateAListOfIssuesNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
        // The configuration input supplies the server URL and the interceptors that the model
        // reads in execute.
        var inPorts = new PortType[] {ConfigPortObject.TYPE};
        // Order matters: the model returns the response table first and passes the input
        // configuration through second.
        var outPorts = new PortType[] {BufferedDataTable.TYPE, ConfigPortObject.TYPE};
        return new BulkMutateAListOfIssuesNodeModel(inPorts, outPorts);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getNrNodeViews() {
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public NodeView<BulkMutateAListOfIssuesNodeModel> createNodeView(final int viewIndex, final BulkMutateAListOfIssuesNodeModel nodeModel) {
        // Not reached in normal use, because getNrNodeViews reports zero views.
        throw new UnsupportedOperationException();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean hasDialog() {
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
        return new BulkMutateAListOfIssuesNodeDialog();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // Empty means the ports fixed in createNodeModel are the only layout.
        return Optional.empty();
    }

}
