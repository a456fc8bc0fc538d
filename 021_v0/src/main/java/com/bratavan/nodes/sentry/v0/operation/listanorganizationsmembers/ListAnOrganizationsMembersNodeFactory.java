/*
 * Registers the node with KNIME. The node model gets one configuration input port and two outputs:
 * the response table, then the same configuration passed through for downstream nodes. The factory
 * also supplies the options dialog and declares no views. The port layout is fixed here, because
 * createPortsConfigBuilder returns empty, so users cannot add or remove ports.
 */
package com.bratavan.nodes.sentry.v0.operation.listanorganizationsmembers;

import com.bratavan.nodes.sentry.v0.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class ListAnOrganizationsMembersNodeFactory extends ConfigurableNodeFactory<ListAnOrganizationsMembersNodeModel> {

    @SuppressWarnings("unchecked")
    @Override
    public ListAnOrganizationsMembersNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
        // The configuration port supplies the server URL and the client interceptors that the
        // model reads in execute.
        PortType[] inPorts = new PortType[] { ConfigPortObject.TYPE };
        PortType[] outPorts = new PortType[] { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
        return new ListAnOrganizationsMembersNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        return 0; // return number of views
    }

    @Override
    public NodeView<ListAnOrganizationsMembersNodeModel> createNodeView(final int viewIndex, final ListAnOrganizationsMembersNodeModel nodeModel) {
        // Never reached while getNrNodeViews returns 0, since KNIME asks only for view indices
        // below that count.
        throw new UnsupportedOperationException(); // no views
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(final NodeCreationConfiguration creationConfig) {
        return new ListAnOrganizationsMembersNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // no dynamic port configuration
        return Optional.empty();
    }


}
