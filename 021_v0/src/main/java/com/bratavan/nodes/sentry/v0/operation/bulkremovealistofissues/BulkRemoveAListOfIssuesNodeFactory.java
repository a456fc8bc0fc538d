/*
 * Registers the bulk-removal node with KNIME: a fixed port layout, the options dialog and no
 * views. Every model it creates takes one configuration port in and gives a result table plus that
 * configuration port out.
 */
package com.bratavan.nodes.sentry.v0.operation.bulkremovealistofissues;

import com.bratavan.nodes.sentry.v0.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class BulkRemoveAListOfIssuesNodeFactory extends ConfigurableNodeFactory<BulkRemoveAListOfIssuesNodeModel> {

    @Override
    public BulkRemoveAListOfIssuesNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
        // The ports are fixed here rather than through a ports configuration, which
        // createPortsConfigBuilder leaves empty.
        PortType[] inPorts = {ConfigPortObject.TYPE};
        PortType[] outPorts = {BufferedDataTable.TYPE, ConfigPortObject.TYPE};
        return new BulkRemoveAListOfIssuesNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        return 0;
    }

    @Override
    public NodeView<BulkRemoveAListOfIssuesNodeModel> createNodeView(int viewIndex, BulkRemoveAListOfIssuesNodeModel nodeModel) {
        // Not reached while getNrNodeViews returns 0.
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
        return new BulkRemoveAListOfIssuesNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        return Optional.empty();
    }
}
