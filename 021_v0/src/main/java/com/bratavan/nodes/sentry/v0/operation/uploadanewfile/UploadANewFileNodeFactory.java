/*
 * Registers the upload node with KNIME by supplying its model and dialog. The fixed port layout is
 * one configuration-port input and two outputs: a data table, then the same configuration port
 * type. The node has no views.
 */
package com.bratavan.nodes.sentry.v0.operation.uploadanewfile;

import com.bratavan.nodes.sentry.v0.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the "UploadANewFile" Node.
 * Upload a debugging information file
 *
 */
public class UploadANewFileNodeFactory extends ConfigurableNodeFactory<UploadANewFileNodeModel> {

	@Override
	protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
		// Empty means the port layout is not user-adjustable; it is fixed in createNodeModel.
		return Optional.empty();
	}


	/**
	 * {@inheritDoc}
	 */
	@Override
	public UploadANewFileNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
		// The input carries the connection configuration the model reads; the second output is
		// where the model passes that object on.
		PortType[] inPorts = new PortType[]{
			 ConfigPortObject.TYPE
		};
		PortType[] outPorts = new PortType[]{
			 BufferedDataTable.TYPE, ConfigPortObject.TYPE
		};
		return new UploadANewFileNodeModel(inPorts, outPorts);
	}


	@Override
	protected int getNrNodeViews() {
		return 0;
	}


	@Override
	public NodeView<UploadANewFileNodeModel> createNodeView(final int viewIndex,
			final UploadANewFileNodeModel nodeModel) {
		// Not reached in normal use, since getNrNodeViews reports zero views.
		throw new UnsupportedOperationException();
	}


	@Override
	protected boolean hasDialog() {
		return true;
	}


	@Override
	protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
		return new UploadANewFileNodeDialog();
	}

}
