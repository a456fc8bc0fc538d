/*
 * Wires the metric-alert-rule node into KNIME by creating its model and its options dialog. The
 * model gets one configuration input port and two outputs: a data table followed by the same
 * configuration port type. No views are offered, and the ports are fixed rather than
 * user-configurable.
 */
package com.bratavan.nodes.sentry.v0.operation.createametricalertruleforanorganization;

import com.bratavan.nodes.sentry.v0.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class CreateAMetricAlertRuleForAnOrganizationNodeFactory extends
		ConfigurableNodeFactory<CreateAMetricAlertRuleForAnOrganizationNodeModel> {

	@Override
	public CreateAMetricAlertRuleForAnOrganizationNodeModel createNodeModel(
			final NodeCreationConfiguration creationConfig) {
		final PortType[] inPorts = new PortType[]{ConfigPortObject.TYPE};
		// The model depends on this order: the response table is output 0 and the passed-through
		// configuration is output 1.
		final PortType[] outPorts = new PortType[]{BufferedDataTable.TYPE, ConfigPortObject.TYPE};
		return new CreateAMetricAlertRuleForAnOrganizationNodeModel(inPorts, outPorts);
	}

	@Override
	protected int getNrNodeViews() {
		return 0;
	}

	@Override
	public NodeView<CreateAMetricAlertRuleForAnOrganizationNodeModel> createNodeView(
			final int viewIndex,
			final CreateAMetricAlertRuleForAnOrganizationNodeModel nodeModel) {
		// Never reached, because getNrNodeViews returns 0.
		throw new UnsupportedOperationException();
	}

	@Override
	protected boolean hasDialog() {
		return true;
	}

	@Override
	protected NodeDialogPane createNodeDialogPane(
			final NodeCreationConfiguration creationConfig) {
		return new CreateAMetricAlertRuleForAnOrganizationNodeDialog();
	}

	@Override
	protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
		return Optional.empty();
	}
}
