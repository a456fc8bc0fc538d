/*
 * Registers the node: the model gets one config-port input and two outputs, a data table followed
 * by the config port. The factory supplies the options dialog and no views. With no ports
 * configuration builder, the port layout fixed in createNodeModel is the only one.
 */
package com.bratavan.nodes.sentry.v0.operation.listanorganizationstrustedrelays;

import com.bratavan.nodes.sentry.v0.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class ListAnOrganizationsTrustedRelaysNodeFactory
        extends ConfigurableNodeFactory<ListAnOrganizationsTrustedRelaysNodeModel> {

    @Override
    public ListAnOrganizationsTrustedRelaysNodeModel createNodeModel(
            final NodeCreationConfiguration creationConfig) {
        final PortType[] inPorts = new PortType[]{ConfigPortObject.TYPE};
        final PortType[] outPorts = new PortType[]{BufferedDataTable.TYPE, ConfigPortObject.TYPE};
        return new ListAnOrganizationsTrustedRelaysNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        // With zero views reported, no view index is valid, and createNodeView throws on any call.
        return 0;
    }

    @Override
    public NodeView<ListAnOrganizationsTrustedRelaysNodeModel> createNodeView(final int viewIndex,
            final ListAnOrganizationsTrustedRelaysNodeModel nodeModel) {
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(final NodeCreationConfiguration creationConfig) {
        return new ListAnOrganizationsTrustedRelaysNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // An empty builder means the user cannot add or remove ports.
        return Optional.empty();
    }
}
