/*
 * Tells KNIME how to assemble this node. The model gets one configuration-port input, plus two
 * outputs: a data table and the configuration object. The factory also supplies the options
 * dialog, declares no views, and offers no user-editable port configuration.
 */
package com.bratavan.nodes.sentry.v0.operation.retrievefileschangedinareleasescommits;

import com.bratavan.nodes.sentry.v0.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the "RetrieveFilesChangedInAReleasesCommitsNode" Node.
 *
 */
public class RetrieveFilesChangedInAReleasesCommitsNodeFactory extends ConfigurableNodeFactory<RetrieveFilesChangedInAReleasesCommitsNodeModel> {

    @Override
    public RetrieveFilesChangedInAReleasesCommitsNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {

        // The incoming configuration object supplies the server URL and the HTTP interceptors the
        // model uses.
        PortType[] inPorts = new PortType[]{ConfigPortObject.TYPE};

        // The second output passes the input configuration along, so further request nodes can be
        // chained after this one.
        PortType[] outPorts = new PortType[]{BufferedDataTable.TYPE, ConfigPortObject.TYPE};

        return new RetrieveFilesChangedInAReleasesCommitsNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        // With zero views declared, KNIME is not expected to call createNodeView, which throws.
        return 0;
    }

    @Override
    public NodeView<RetrieveFilesChangedInAReleasesCommitsNodeModel> createNodeView(final int viewIndex,
                                                                                    final RetrieveFilesChangedInAReleasesCommitsNodeModel nodeModel) {
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
        return new RetrieveFilesChangedInAReleasesCommitsNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // An empty result keeps the ports fixed, so the arrays in createNodeModel are the only
        // port layout.
        return Optional.empty();
    }
}
