/*
 * Registers the node with a fixed port layout: one config port in, and a data table plus the same
 * config port type out. It also supplies the options dialog, and it offers no views and no
 * user-adjustable ports.
 */
package com.bratavan.nodes.sentry.v0.operation.retrieveactivationsforanalertrule;

import com.bratavan.nodes.sentry.v0.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class RetrieveActivationsForAnAlertRuleNodeFactory extends ConfigurableNodeFactory<RetrieveActivationsForAnAlertRuleNodeModel> {

	@Override
	public RetrieveActivationsForAnAlertRuleNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
		// The ports are fixed here, and createPortsConfigBuilder returns empty, so the model
		// always receives exactly one input port.
		PortType[] inPorts = new PortType[] { ConfigPortObject.TYPE };
		PortType[] outPorts = new PortType[] { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
		return new RetrieveActivationsForAnAlertRuleNodeModel(inPorts, outPorts);
	}

	@Override
	protected int getNrNodeViews() {
		return 0;
	}

	@Override
	public NodeView<RetrieveActivationsForAnAlertRuleNodeModel> createNodeView(int viewIndex,
			RetrieveActivationsForAnAlertRuleNodeModel nodeModel) {
		// Not expected to be called, since getNrNodeViews reports zero views.
		throw new UnsupportedOperationException();
	}

	@Override
	protected boolean hasDialog() {
		return true;
	}

	@Override
	protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
		return new RetrieveActivationsForAnAlertRuleNodeDialog();
	}

	@Override
	protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
		return Optional.empty();
	}

}
