/*
 * Creates the node's model and dialog with a fixed port layout: one config input, and a table
 * output followed by a config output. The node declares no views and no configurable ports, so
 * these arrays are the node's only layout.
 */
package com.bratavan.nodes.sentry.v0.operation.listaprojectsissuealertrules;

import com.bratavan.nodes.sentry.v0.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the "ListAProjectsIssueAlertRules" Node.
 * List a project's issue alert rules
 *
 */
public class ListAProjectsIssueAlertRulesNodeFactory
        extends ConfigurableNodeFactory<ListAProjectsIssueAlertRulesNodeModel> {

    /**
     * {@inheritDoc}
     */
    @Override
    public ListAProjectsIssueAlertRulesNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
        // With one input port here, the model's getNrInPorts checks take the branch that reads the
        // input spec and returns both outputs.
        PortType[] inPorts = new PortType[] { ConfigPortObject.TYPE };
        PortType[] outPorts = new PortType[] { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
        return new ListAProjectsIssueAlertRulesNodeModel(inPorts, outPorts);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getNrNodeViews() {
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public NodeView<ListAProjectsIssueAlertRulesNodeModel> createNodeView(final int viewIndex,
            final ListAProjectsIssueAlertRulesNodeModel nodeModel) {
        // getNrNodeViews returns 0, so no view index is valid and any call fails.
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
        return new ListAProjectsIssueAlertRulesNodeDialog();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // An empty optional means no dynamic ports, so the user cannot add or remove ports.
        return Optional.empty();
    }
}
