/*
 * Registers the node with a fixed layout: one config input port; a data table plus the
 * passed-through config as outputs; no views; and the settings dialog. Port configuration is not
 * user-adjustable, so creationConfig does not change the ports.
 */
package com.bratavan.nodes.sentry.v0.operation.retrievestatusesofreleasethresholdsalpha;

import com.bratavan.nodes.sentry.v0.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class RetrieveStatusesOfReleaseThresholdsAlphaNodeFactory
        extends ConfigurableNodeFactory<RetrieveStatusesOfReleaseThresholdsAlphaNodeModel> {

	@Override
	public RetrieveStatusesOfReleaseThresholdsAlphaNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
		// These arrays fix the model's port counts: one input and two outputs.
		final PortType[] inPorts = { ConfigPortObject.TYPE };
		final PortType[] outPorts = { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
		return new RetrieveStatusesOfReleaseThresholdsAlphaNodeModel(inPorts, outPorts);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected int getNrNodeViews() {
		// Zero views are declared, so createNodeView is not expected to be called.
		return 0;
	}

	/**
	 * {@inheritDoc}
	 */
    @Override
    public NodeView<RetrieveStatusesOfReleaseThresholdsAlphaNodeModel> createNodeView(final int viewIndex,
    		final RetrieveStatusesOfReleaseThresholdsAlphaNodeModel nodeModel) {
		throw new UnsupportedOperationException();
    }

    /**
     * {@inheritDoc}
     */
	@Override
	protected boolean hasDialog() {
		return true;
	}

    /**
     * {@inheritDoc}
     */
	@Override
	protected NodeDialogPane createNodeDialogPane(final NodeCreationConfiguration creationConfig) {
		return new RetrieveStatusesOfReleaseThresholdsAlphaNodeDialog();
	}

	@Override
	protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
		// Returning empty means users cannot add or remove ports.
		return Optional.empty();
	}

}
