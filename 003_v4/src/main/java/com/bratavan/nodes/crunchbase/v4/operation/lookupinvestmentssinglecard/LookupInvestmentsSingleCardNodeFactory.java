/*
 * Creates the parts of the single-card investments lookup node. The model is wired with one
 * configuration input port and two outputs, a table followed by a configuration port, and the
 * factory also supplies the options dialog. The node has no views and offers no configurable
 * ports.
 */
package com.bratavan.nodes.crunchbase.v4.operation.lookupinvestmentssinglecard;

import com.bratavan.nodes.crunchbase.v4.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class LookupInvestmentsSingleCardNodeFactory extends ConfigurableNodeFactory<LookupInvestmentsSingleCardNodeModel> {

	@Override
	public LookupInvestmentsSingleCardNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
		PortType[] inPorts = new PortType[] {
			ConfigPortObject.TYPE
		};
		// Output order is fixed here: index 0 is the table and index 1 is the ConfigPortObject.
		PortType[] outPorts = new PortType[] {
			BufferedDataTable.TYPE,
			ConfigPortObject.TYPE
		};
		return new LookupInvestmentsSingleCardNodeModel(inPorts, outPorts);
	}

	@Override
	protected int getNrNodeViews() {
		return 0;
	}

	/**
	 * No view index is ever valid because getNrNodeViews returns 0, so this method only throws.
	 */
	@Override
	public NodeView<LookupInvestmentsSingleCardNodeModel> createNodeView(final int viewIndex, final LookupInvestmentsSingleCardNodeModel nodeModel) {
		throw new UnsupportedOperationException();
	}

	@Override
	protected boolean hasDialog() {
		return true;
	}

	@Override
	protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
		return new LookupInvestmentsSingleCardNodeDialog();
	}

	/**
	 * Returning empty means the user cannot add or remove the ports that createNodeModel sets.
	 */
	@Override
	protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
		return Optional.empty();
	}

}
