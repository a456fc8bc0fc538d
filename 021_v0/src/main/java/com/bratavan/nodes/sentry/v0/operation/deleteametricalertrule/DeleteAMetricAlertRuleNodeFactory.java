/*
 * Registers the node with KNIME. It gives the node one configuration-port input and two outputs: a
 * data table and the passed-through configuration port. It also supplies the options dialog, and
 * it declares no views and no configurable port layout.
 */
package com.bratavan.nodes.sentry.v0.operation.deleteametricalertrule;

import com.bratavan.nodes.sentry.v0.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class DeleteAMetricAlertRuleNodeFactory extends ConfigurableNodeFactory<DeleteAMetricAlertRuleNodeModel> {

	/**
	 * Creates a new instance of {@link DeleteAMetricAlertRuleNodeFactory}.
	 */
	public DeleteAMetricAlertRuleNodeFactory() {
	}

	@Override
	public DeleteAMetricAlertRuleNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {

		// Every model built here gets one input port and two output ports. This matches the
		// two-element array that execute and configure return when an input exists.
		PortType[] inPorts = new PortType[] { ConfigPortObject.TYPE };
		PortType[] outPorts = new PortType[] { BufferedDataTable.TYPE, ConfigPortObject.TYPE };

		return new DeleteAMetricAlertRuleNodeModel(inPorts, outPorts);
	}

	@Override
	protected int getNrNodeViews() {
		return 0;
	}

	@Override
	public NodeView<DeleteAMetricAlertRuleNodeModel> createNodeView(final int viewIndex,
			final DeleteAMetricAlertRuleNodeModel nodeModel) {

		// getNrNodeViews reports zero views, so any request for a view index is rejected.
		throw new UnsupportedOperationException();
	}

	@Override
	protected boolean hasDialog() {
		return true;
	}

	@Override
	protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {

		return new DeleteAMetricAlertRuleNodeDialog();
	}

	@Override
	protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
		// An empty builder keeps the port layout fixed to the arrays in createNodeModel, and
		// creationConfig is never read.
		return Optional.empty();
	}
}
