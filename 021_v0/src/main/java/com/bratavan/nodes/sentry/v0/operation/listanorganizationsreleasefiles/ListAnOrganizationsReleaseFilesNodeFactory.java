/*
 * Creates the release-files node: a model with one config input port and two outputs (a data table
 * and the passed-through config), an options dialog, and no views. The port layout is fixed,
 * because no ports configuration builder is offered.
 */
package com.bratavan.nodes.sentry.v0.operation.listanorganizationsreleasefiles;

import com.bratavan.nodes.sentry.v0.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the "ListAnOrganizationsReleaseFiles" Node.
 *
 */
public class ListAnOrganizationsReleaseFilesNodeFactory
        extends ConfigurableNodeFactory<ListAnOrganizationsReleaseFilesNodeModel> {

    /**
     * {@inheritDoc}
     */
    @Override
    public ListAnOrganizationsReleaseFilesNodeModel createNodeModel(
            final NodeCreationConfiguration creationConfig) {
        // Because there is one input port, the model reads its connection settings from the spec
        // of inObjects[0] and does not use the default.
        final var in = new PortType[]{ConfigPortObject.TYPE};
        // The response table comes out at index 0 and the incoming config object is passed on at
        // index 1.
        final var out = new PortType[]{BufferedDataTable.TYPE, ConfigPortObject.TYPE};
        return new ListAnOrganizationsReleaseFilesNodeModel(in, out);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getNrNodeViews() {
        // With zero views, createNodeView is not expected to be called, and it throws if it is.
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public NodeView<ListAnOrganizationsReleaseFilesNodeModel> createNodeView(final int viewIndex,
                                                                             final ListAnOrganizationsReleaseFilesNodeModel nodeModel) {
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
        return new ListAnOrganizationsReleaseFilesNodeDialog();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // An empty builder keeps the ports fixed, so the creationConfig argument does not affect
        // the ports built above.
        return Optional.empty();
    }

}
