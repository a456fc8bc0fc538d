/*
 * Creates the node model with one configuration input port and two outputs, a response table and
 * the passed-through configuration, and supplies the dialog. The node has no views, and its port
 * layout is fixed.
 */
package com.bratavan.nodes.sentry.v0.operation.createanissuealertruleforaproject;

import com.bratavan.nodes.sentry.v0.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * The <code>NodeFactory</code> implementation for the "CreateAnIssueAlertRuleForAProject" Node.
 * Create an issue alert rule for a project.
 */
@SuppressWarnings("unused")
public class CreateAnIssueAlertRuleForAProjectNodeFactory
        extends ConfigurableNodeFactory<CreateAnIssueAlertRuleForAProjectNodeModel> {

    
    /**
     * {@inheritDoc}
     */
    @Override
    public CreateAnIssueAlertRuleForAProjectNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {

        // The single input carries the connection configuration that the model's execute reads.
        final PortType[] inPorts = new PortType[] {
            ConfigPortObject.TYPE
        };
        // Order matters: the model returns the response table first and the input configuration
        // second.
        final PortType[] outPorts = new PortType[]{
            BufferedDataTable.TYPE,
            ConfigPortObject.TYPE
        };

        return new CreateAnIssueAlertRuleForAProjectNodeModel(inPorts, outPorts);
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
    public NodeView<CreateAnIssueAlertRuleForAProjectNodeModel> createNodeView(final int viewIndex,
            final CreateAnIssueAlertRuleForAProjectNodeModel nodeModel) {
        // No view index is valid because getNrNodeViews returns 0.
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
        return new CreateAnIssueAlertRuleForAProjectNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // Empty, so the port layout stays fixed to the arrays built in createNodeModel.
        return Optional.empty();
    }
}
