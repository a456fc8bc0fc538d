package com.bratavan.nodes.crunchbase.v4.operation.lookupeventssinglecard;

import com.bratavan.nodes.crunchbase.v4.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the "Lookup Events Single Card" node.
 * The Lookup Events Single Card operation enables you to get a specified card for a specified event. Each event has a set of cards, which include information such as event_details and participants
 *
 */
public class LookupEventsSingleCardNodeFactory extends ConfigurableNodeFactory<LookupEventsSingleCardNodeModel> {

	/**
	 * There is one config input. The outputs are the response table and the unchanged input
	 * config, passed through for chaining.
	 */
	@Override
	public LookupEventsSingleCardNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
		PortType[] inPorts = new PortType[] {
			ConfigPortObject.TYPE,
		};
		PortType[] outPorts = new PortType[] {
			BufferedDataTable.TYPE,
			ConfigPortObject.TYPE,
		};

		return new LookupEventsSingleCardNodeModel(inPorts, outPorts);
	}

	@Override
	protected int getNrNodeViews() {
		// With no views, createNodeView is never called.
		return 0;
	}

	@Override
	public NodeView<LookupEventsSingleCardNodeModel> createNodeView(int viewIndex, LookupEventsSingleCardNodeModel nodeModel) {
		throw new UnsupportedOperationException();
	}

	@Override
	protected boolean hasDialog() {
		return true;
	}

	@Override
	protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
		return new LookupEventsSingleCardNodeDialog();
	}

	@Override
	protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
		// Empty means the ports are fixed and the user cannot add or remove them.
		return Optional.empty();
	}
}
