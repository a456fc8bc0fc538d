/*
 * Creates the node with fixed ports: one configuration input, and a data table plus a
 * configuration output. It declares no views and supplies the options dialog. With no ports
 * configuration builder, the port layout cannot be changed.
 */
package com.bratavan.nodes.sentry.v0.operation.retrieveanorganization;

import com.bratavan.nodes.sentry.v0.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the node.
 */
public class RetrieveAnOrganizationNodeFactory extends ConfigurableNodeFactory<RetrieveAnOrganizationNodeModel> {

	@Override
	public RetrieveAnOrganizationNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
		final PortType[] inPorts = new PortType[]{ConfigPortObject.TYPE};
		// The second output carries the incoming configuration on, so another request node can be
		// chained after this one.
		final PortType[] outPorts = new PortType[]{BufferedDataTable.TYPE, ConfigPortObject.TYPE};
		return new RetrieveAnOrganizationNodeModel(inPorts, outPorts);
	}

	@Override
	protected int getNrNodeViews() {
		// With zero views the framework has no view index to ask createNodeView for, so that
		// method just throws.
		return 0;
	}

	@Override
	public NodeView<RetrieveAnOrganizationNodeModel> createNodeView(final int viewIndex,
			final RetrieveAnOrganizationNodeModel nodeModel) {
		throw new UnsupportedOperationException();
	}

	@Override
	protected boolean hasDialog() {
		return true;
	}

	@Override
	protected NodeDialogPane createNodeDialogPane(final NodeCreationConfiguration creationConfig) {
		return new RetrieveAnOrganizationNodeDialog();
	}

	@Override
	protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
		return Optional.empty();
	}

}
