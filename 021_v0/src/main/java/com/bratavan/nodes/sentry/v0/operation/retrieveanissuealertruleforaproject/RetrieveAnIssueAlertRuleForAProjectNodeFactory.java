/*
 * Registers the node: it builds the model with one config input port and two outputs, a table and
 * a config port, supplies the options dialog, and declares no views and no configurable ports.
 */
package com.bratavan.nodes.sentry.v0.operation.retrieveanissuealertruleforaproject;

import com.bratavan.nodes.sentry.v0.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the "RetrieveAnIssueAlertRuleForAProject" Node.
 * <p>
 * Retrieve an issue alert rule for a project.
 * </p>
 */
public class RetrieveAnIssueAlertRuleForAProjectNodeFactory extends ConfigurableNodeFactory<RetrieveAnIssueAlertRuleForAProjectNodeModel> {

    /**
     * These arrays fix the port layout. Input 0 is a config port whose spec supplies the server
     * URL; output 0 is the response table and output 1 is the input config, matching the arrays
     * the model returns.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    @Override
    public RetrieveAnIssueAlertRuleForAProjectNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
        final PortType[] inPorts = new PortType[] { ConfigPortObject.TYPE };
        final PortType[] outPorts = new PortType[] { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
        return new RetrieveAnIssueAlertRuleForAProjectNodeModel(inPorts, outPorts);
    }

    /**
     * With zero views declared, createNodeView has nothing to build and throws
     * UnsupportedOperationException for any index.
     */
    @Override
    protected int getNrNodeViews() {
        return 0;
    }

    @Override
    public NodeView<RetrieveAnIssueAlertRuleForAProjectNodeModel> createNodeView(final int viewIndex, final RetrieveAnIssueAlertRuleForAProjectNodeModel nodeModel) {
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    @Override
    protected NodeDialogPane createNodeDialogPane(final NodeCreationConfiguration creationConfig) {
        return new RetrieveAnIssueAlertRuleForAProjectNodeDialog();
    }

    /**
     * An empty builder means users cannot add or remove ports, so the layout from createNodeModel
     * stays fixed.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        return Optional.empty();
    }
}
