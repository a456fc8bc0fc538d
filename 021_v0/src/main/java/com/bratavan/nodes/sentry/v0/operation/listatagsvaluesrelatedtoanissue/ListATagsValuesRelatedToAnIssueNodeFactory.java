/*
 * Builds the node from one config input port and two outputs: the response table, followed by the
 * config object passed through unchanged. The node has no views and one dialog. The port layout is
 * fixed rather than user-configurable. Model and dialog are created separately and share values
 * only through saved settings.
 */
package com.bratavan.nodes.sentry.v0.operation.listatagsvaluesrelatedtoanissue;

import com.bratavan.nodes.sentry.v0.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class ListATagsValuesRelatedToAnIssueNodeFactory extends ConfigurableNodeFactory<ListATagsValuesRelatedToAnIssueNodeModel> {

    @Override
    public ListATagsValuesRelatedToAnIssueNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
        // Output order matters: execute returns the table at index 0 and the input config at index
        // 1, matching outPorts.
        PortType[] inPorts = { ConfigPortObject.TYPE };
        PortType[] outPorts = { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
        return new ListATagsValuesRelatedToAnIssueNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        return 0;
    }

    @Override
    public NodeView<ListATagsValuesRelatedToAnIssueNodeModel> createNodeView(int viewIndex, ListATagsValuesRelatedToAnIssueNodeModel nodeModel) {
        // This is never reached, since getNrNodeViews reports zero views.
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
        return new ListATagsValuesRelatedToAnIssueNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // An empty Optional leaves the port layout exactly as declared in createNodeModel.
        return Optional.empty();
    }
}
