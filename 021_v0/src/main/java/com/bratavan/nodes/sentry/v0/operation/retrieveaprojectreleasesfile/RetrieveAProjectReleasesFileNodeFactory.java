/*
 * Creates the release-file request node with one configuration input port and two outputs, the
 * response table and the configuration passed through, together with its options dialog and no
 * views.
 */
package com.bratavan.nodes.sentry.v0.operation.retrieveaprojectreleasesfile;

import com.bratavan.nodes.sentry.v0.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class RetrieveAProjectReleasesFileNodeFactory extends ConfigurableNodeFactory<RetrieveAProjectReleasesFileNodeModel> {

	@Override
	public RetrieveAProjectReleasesFileNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {

		// The model's execute and configure branch on the input port count; with this single port,
		// the configuration spec is read from the input, and both output slots are filled.
		final PortType[] inPorts = new PortType[] { ConfigPortObject.TYPE };
		final PortType[] outPorts = new PortType[] { BufferedDataTable.TYPE, ConfigPortObject.TYPE };

		return new RetrieveAProjectReleasesFileNodeModel(inPorts, outPorts);
	}

	@Override
	protected int getNrNodeViews() {
		return 0;
	}

	/**
	 * Not reached in normal use, because getNrNodeViews reports zero views.
	 */
	@Override
	public NodeView<RetrieveAProjectReleasesFileNodeModel> createNodeView(int viewIndex, RetrieveAProjectReleasesFileNodeModel nodeModel) {
		throw new UnsupportedOperationException();
	}

	@Override
	protected boolean hasDialog() {
		return true;
	}

	@Override
	protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
		return new RetrieveAProjectReleasesFileNodeDialog();
	}

	/**
	 * Empty means the port layout above is fixed and the user cannot change it.
	 */
	@Override
	protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
		return Optional.empty();
	}

}
