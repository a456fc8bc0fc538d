/*
 * Creates the model and dialog for the security-info node with a fixed port layout: one config
 * input, and two outputs, a data table and the config object. It provides no views and returns no
 * port configuration builder, so the layout cannot be changed.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.getsecurityinfo;

import com.bratavan.nodes.stirlingpdf.v1.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the "GetSecurityInfo" Node.
 *
 */
public class GetSecurityInfoNodeFactory extends ConfigurableNodeFactory<GetSecurityInfoNodeModel> {

	@Override
	public GetSecurityInfoNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
		// With exactly one input port here, the model's zero-port branches never run for nodes
		// created by this factory.
		final PortType[] inPorts = new PortType[] { ConfigPortObject.TYPE };
		final PortType[] outPorts = new PortType[] { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
		return new GetSecurityInfoNodeModel(inPorts, outPorts);
	}

	@Override
	protected int getNrNodeViews() {
		return 0;
	}

	@Override
	public NodeView<GetSecurityInfoNodeModel> createNodeView(int viewIndex, GetSecurityInfoNodeModel nodeModel) {
		// Never reached while getNrNodeViews returns 0.
		throw new UnsupportedOperationException();
	}

	@Override
	protected boolean hasDialog() {
		return true;
	}

	@Override
	protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
		return new GetSecurityInfoNodeDialog();
	}

	@Override
	protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
		return Optional.empty();
	}

}
