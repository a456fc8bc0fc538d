/*
 * Registers the document-properties node with KNIME. Each created model gets one configuration
 * input port and two outputs: a data table and a configuration port. The node has no views,
 * provides the options dialog, and offers no user-configurable ports.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.getdocumentproperties;

import com.bratavan.nodes.stirlingpdf.v1.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class GetDocumentPropertiesNodeFactory
		extends ConfigurableNodeFactory<GetDocumentPropertiesNodeModel> {

	@Override
	public GetDocumentPropertiesNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
		PortType[] inPorts = {ConfigPortObject.TYPE};
		// The second output carries the configuration port type, so the incoming connection
		// settings can be passed on to a following node.
		PortType[] outPorts = {BufferedDataTable.TYPE, ConfigPortObject.TYPE};
		return new GetDocumentPropertiesNodeModel(inPorts, outPorts);
	}

	@Override
	protected int getNrNodeViews() {
		return 0;
	}

	@Override
	public NodeView<GetDocumentPropertiesNodeModel> createNodeView(final int viewIndex,
			GetDocumentPropertiesNodeModel nodeModel) {
		// This is never reached in normal use, because getNrNodeViews reports zero views.
		throw new UnsupportedOperationException();
	}

	@Override
	protected boolean hasDialog() {
		return true;
	}

	@Override
	protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
		return new GetDocumentPropertiesNodeDialog();
	}

	@Override
	protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
		// Empty means the port layout is fixed to the arrays built in createNodeModel.
		return Optional.empty();
	}

}
