/*
 * Wires the event-count node into KNIME: it creates the model with a fixed port layout, one config
 * input and a table plus config output, supplies the Options dialog, and declares no views and no
 * user-configurable ports.
 */
package com.bratavan.nodes.sentry.v0.operation.retrieveeventcountsforanorganizationv2;

import com.bratavan.nodes.sentry.v0.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the "RetrieveEventCountsForAnOrganizationV2" Node.
 * Return event counts for an organization bucketed by a time interval.
 *
 */
@SuppressWarnings("restriction")
public class RetrieveEventCountsForAnOrganizationV2NodeFactory
        extends ConfigurableNodeFactory<RetrieveEventCountsForAnOrganizationV2NodeModel> {

    @Override
    public RetrieveEventCountsForAnOrganizationV2NodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
        // Output order matters: the model returns the response table at index 0 and the incoming
        // config object at index 1.
        final PortType[] inPorts = { ConfigPortObject.TYPE };
        final PortType[] outPorts = { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
        return new RetrieveEventCountsForAnOrganizationV2NodeModel(inPorts, outPorts);
    }

	@Override
	protected int getNrNodeViews() {
		// With zero views declared, KNIME has no view index to request from createNodeView.
		return 0;
	}

	@Override
	public NodeView<RetrieveEventCountsForAnOrganizationV2NodeModel> createNodeView(final int viewIndex,
	        final RetrieveEventCountsForAnOrganizationV2NodeModel nodeModel) {
		// Throws for any index, consistent with the zero views declared above.
		throw new UnsupportedOperationException();
	}

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(final NodeCreationConfiguration creationConfig) {
        return new RetrieveEventCountsForAnOrganizationV2NodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // Empty means the ports are fixed, so the model always sees exactly the in and out ports
        // listed in createNodeModel.
        return Optional.empty();
    }

}
