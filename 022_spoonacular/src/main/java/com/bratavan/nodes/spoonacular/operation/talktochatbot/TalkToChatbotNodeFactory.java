/*
 * Registers the chatbot node with KNIME: one configuration input port, a data table output plus a
 * configuration output, the options dialog, and no views. The port layout is fixed here, since no
 * ports configuration builder is offered.
 */
package com.bratavan.nodes.spoonacular.operation.talktochatbot;

import com.bratavan.nodes.spoonacular.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class TalkToChatbotNodeFactory extends ConfigurableNodeFactory<TalkToChatbotNodeModel> {

    @Override
    public TalkToChatbotNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
        final PortType[] inPorts = new PortType[]{ConfigPortObject.TYPE};
        // The second output carries the incoming configuration on, so later nodes can reuse the
        // same connection settings.
        final PortType[] outPorts = new PortType[]{BufferedDataTable.TYPE, ConfigPortObject.TYPE};
        return new TalkToChatbotNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        return 0;
    }

    @Override
    public NodeView<TalkToChatbotNodeModel> createNodeView(final int viewIndex, final TalkToChatbotNodeModel nodeModel) {
        // getNrNodeViews reports zero views, so no view index is valid.
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(final NodeCreationConfiguration creationConfig) {
        return new TalkToChatbotNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // Empty means the user cannot change the port layout built in createNodeModel.
        return Optional.empty();
    }
}
