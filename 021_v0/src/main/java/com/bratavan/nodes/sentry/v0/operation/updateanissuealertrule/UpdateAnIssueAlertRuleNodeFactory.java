/*
 * Factory for the alert-rule update node. It creates the model with one config-port input and two
 * outputs, a data table followed by a config port, supplies the options dialog, and offers no
 * views and no user-configurable ports.
 */
package com.bratavan.nodes.sentry.v0.operation.updateanissuealertrule;

import com.bratavan.nodes.sentry.v0.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class UpdateAnIssueAlertRuleNodeFactory extends ConfigurableNodeFactory<UpdateAnIssueAlertRuleNodeModel> {
	
	@Override
	public UpdateAnIssueAlertRuleNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
		// The output order must match the arrays the model returns: the response table first, then
		// the config object passed through.
		PortType[] inPorts = new PortType[] { ConfigPortObject.TYPE };
		PortType[] outPorts = new PortType[] { BufferedDataTable.TYPE, ConfigPortObject.TYPE  };
		return new UpdateAnIssueAlertRuleNodeModel(inPorts, outPorts);
	}

	protected int getNrNodeViews() {
		return 0;
	}

	public NodeView<UpdateAnIssueAlertRuleNodeModel> createNodeView(final int viewIndex, final UpdateAnIssueAlertRuleNodeModel nodeModel) {
		// getNrNodeViews returns 0, so no view index is valid and any request for a view throws.
		throw new UnsupportedOperationException();
	}

	protected boolean hasDialog() {
		return true;
	}

	protected NodeDialogPane createNodeDialogPane(final NodeCreationConfiguration creationConfig) {
		return new UpdateAnIssueAlertRuleNodeDialog();
	}
	
	@Override
	protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
		return Optional.empty();
	}


}
