/*
 * Declares the node to KNIME: one config input port, a table output plus a config output, no
 * views, and the options dialog. The port layout is fixed because no ports configuration builder
 * is offered.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.getfontinfo;

import com.bratavan.nodes.stirlingpdf.v1.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class GetFontInfoNodeFactory extends ConfigurableNodeFactory<GetFontInfoNodeModel> {

	@Override
	public GetFontInfoNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
		final PortType[] inPorts = new PortType[] { ConfigPortObject.TYPE };
		// The second output carries the config onward, and the model returns its input object in
		// that slot.
		final PortType[] outPorts = new PortType[] { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
		return new GetFontInfoNodeModel(inPorts, outPorts);
	}

	@Override
	protected int getNrNodeViews() {
		return 0;
	}

	@Override
	public NodeView<GetFontInfoNodeModel> createNodeView(final int viewIndex, final GetFontInfoNodeModel nodeModel) {
		// Zero views are declared, so any index is rejected.
		throw new UnsupportedOperationException();
	}

	@Override
	protected boolean hasDialog() {
		return true;
	}

	@Override
	protected NodeDialogPane createNodeDialogPane(final NodeCreationConfiguration creationConfig) {
		return new GetFontInfoNodeDialog();
	}

	@Override
	protected Optional<ConfigurableNodeFactory.PortsConfigurationBuilder> createPortsConfigBuilder() {
		return Optional.empty();
	}
}
