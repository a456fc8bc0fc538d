/*
 * Registers the node: each model gets one config in-port and two out-ports, a response table
 * followed by the config passed through. The node has no views, has a dialog, and offers no
 * configurable port layout.
 */
package com.bratavan.nodes.sentry.v0.operation.deleteanissuealertrule;

import com.bratavan.nodes.sentry.v0.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class DeleteAnIssueAlertRuleNodeFactory extends ConfigurableNodeFactory<DeleteAnIssueAlertRuleNodeModel> {

    @Override
    public DeleteAnIssueAlertRuleNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
		// The order of the out-ports must match what the model's execute and configure return: the
		// table at index 0 and the config object at index 1.
		PortType[] inPorts = { ConfigPortObject.TYPE };
		PortType[] outPorts = { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
        return new DeleteAnIssueAlertRuleNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        return 0;
    }

    @Override
    public NodeView<DeleteAnIssueAlertRuleNodeModel> createNodeView(final int viewIndex,
            final DeleteAnIssueAlertRuleNodeModel nodeModel) {
    	// getNrNodeViews returns 0, so no view index is valid and this is never meant to be
    	// reached.
    	throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
        return new DeleteAnIssueAlertRuleNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // An empty builder keeps the port layout fixed to the arrays built in createNodeModel.
        return Optional.empty();
    }
}
