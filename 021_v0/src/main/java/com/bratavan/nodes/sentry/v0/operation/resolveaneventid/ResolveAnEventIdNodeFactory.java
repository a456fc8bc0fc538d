/*
 * Registers the node with KNIME and fixes its port layout: one configuration port in, and a data
 * table plus that configuration port out. The node has a dialog but no views. It offers no
 * user-configurable ports, so the layout built in createNodeModel is the only one.
 */
package com.bratavan.nodes.sentry.v0.operation.resolveaneventid;

import com.bratavan.nodes.sentry.v0.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class ResolveAnEventIdNodeFactory
    extends ConfigurableNodeFactory<ResolveAnEventIdNodeModel> {

    @Override
    public ResolveAnEventIdNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
        PortType[] inPorts = new PortType[] { ConfigPortObject.TYPE };
        PortType[] outPorts = new PortType[] { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
        return new ResolveAnEventIdNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        return 0;
    }

    @Override
    public NodeView<ResolveAnEventIdNodeModel> createNodeView(final int viewIndex, final ResolveAnEventIdNodeModel nodeModel) {
        // With zero views declared there is no valid view index, so any call is rejected.
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(final NodeCreationConfiguration creationConfig) {
        return new ResolveAnEventIdNodeDialog();
    }
    
    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        return Optional.empty();
    }

}
