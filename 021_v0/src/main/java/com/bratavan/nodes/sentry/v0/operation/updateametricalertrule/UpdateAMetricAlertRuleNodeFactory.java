/*
 * Wires the metric-alert-rule update node into KNIME. It creates the model with one configuration
 * input port and two outputs, the response table and the configuration passed through. It supplies
 * the Swing dialog and declares that the node has no views and no configurable ports.
 */
package com.bratavan.nodes.sentry.v0.operation.updateametricalertrule;

import com.bratavan.nodes.sentry.v0.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the "UpdateAMetricAlertRule" Node.
 * Update a metric alert rule.
 */
public class UpdateAMetricAlertRuleNodeFactory extends ConfigurableNodeFactory<UpdateAMetricAlertRuleNodeModel> {

    /**
     * The port layout is fixed: one ConfigPortObject in; a BufferedDataTable and a
     * ConfigPortObject out, matching what the model returns from execute.
     */
    @Override
    public UpdateAMetricAlertRuleNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
        final PortType[] inPorts = new PortType[] { ConfigPortObject.TYPE };
        final PortType[] outPorts = new PortType[] { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
        return new UpdateAMetricAlertRuleNodeModel(inPorts , outPorts);
    }

    /**
     * With zero views declared, the framework is not expected to call createNodeView, which throws
     * if reached.
     */
    @Override
    protected int getNrNodeViews() {
        return 0;
    }

    @Override
    public NodeView<UpdateAMetricAlertRuleNodeModel> createNodeView(final int viewIndex, final UpdateAMetricAlertRuleNodeModel nodeModel) {
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(final NodeCreationConfiguration creationConfig) {
        return new UpdateAMetricAlertRuleNodeDialog();
    }

    /**
     * An empty builder means the user cannot add or remove ports, so the layout from
     * createNodeModel always applies.
     */
    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        return Optional.empty();
    }
}
