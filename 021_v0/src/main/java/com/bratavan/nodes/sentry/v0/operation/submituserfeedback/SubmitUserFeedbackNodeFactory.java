/*
 * Creates the model and dialog for a node with one config input port and two outputs, a data table
 * and a config port, and declares no views and no user-configurable ports.
 */
package com.bratavan.nodes.sentry.v0.operation.submituserfeedback;

import com.bratavan.nodes.sentry.v0.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class SubmitUserFeedbackNodeFactory extends ConfigurableNodeFactory<SubmitUserFeedbackNodeModel> {

    @Override
    public SubmitUserFeedbackNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
        // The model returns the object from this config input as the second output, next to the
        // response table.
        PortType[] inPorts = new PortType[] { ConfigPortObject.TYPE };
        PortType[] outPorts = new PortType[] { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
        return new SubmitUserFeedbackNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        return 0;
    }

    @Override
    public NodeView<SubmitUserFeedbackNodeModel> createNodeView(int viewIndex, SubmitUserFeedbackNodeModel nodeModel) {
        // getNrNodeViews returns 0, so no view index exists and any call here throws.
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
        return new SubmitUserFeedbackNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // An empty builder keeps the ports fixed to the arrays built in createNodeModel.
        return Optional.empty();
    }
}
