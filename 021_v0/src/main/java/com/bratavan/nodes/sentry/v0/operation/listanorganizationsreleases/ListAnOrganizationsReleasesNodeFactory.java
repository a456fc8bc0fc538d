/*
 * Creates the model and dialog for the organization-releases node with a fixed port layout and no
 * views.
 */
package com.bratavan.nodes.sentry.v0.operation.listanorganizationsreleases;

import com.bratavan.nodes.sentry.v0.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the "ListAnOrganizationsReleases" Node.
 *
 */
public class ListAnOrganizationsReleasesNodeFactory
        extends ConfigurableNodeFactory<ListAnOrganizationsReleasesNodeModel> {

	@Override
    public ListAnOrganizationsReleasesNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
        // One configuration input; the outputs are the response table followed by the
        // configuration passed on, the order in which the model returns them.
        final PortType[] inPorts = {
                ConfigPortObject.TYPE
        };
        final PortType[] outPorts = {
                BufferedDataTable.TYPE,
                ConfigPortObject.TYPE
        };
        return new ListAnOrganizationsReleasesNodeModel(inPorts, outPorts);
    }

	@Override
    protected int getNrNodeViews() {
        return 0;
    }

	@Override
    public NodeView<ListAnOrganizationsReleasesNodeModel> createNodeView(final int viewIndex, final ListAnOrganizationsReleasesNodeModel nodeModel) {
        // With zero views reported, no view index is valid, so any call is rejected.
        throw new UnsupportedOperationException();
    }

	@Override
    protected boolean hasDialog() {
        return true;
    }

	@Override
    protected NodeDialogPane createNodeDialogPane(final NodeCreationConfiguration creationConfig) {
        return new ListAnOrganizationsReleasesNodeDialog();
    }

	@Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
		// An empty builder gives the node no user-configurable ports; the port types come only
		// from createNodeModel.
		return Optional.empty();
	}

}
