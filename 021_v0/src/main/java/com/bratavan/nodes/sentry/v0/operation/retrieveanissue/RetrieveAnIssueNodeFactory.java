/*
 * Registers the node with KNIME by building its model with a fixed set of ports and supplying its
 * dialog. The node has no views and no user-configurable ports.
 */
package com.bratavan.nodes.sentry.v0.operation.retrieveanissue;

import com.bratavan.nodes.sentry.v0.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the "RetrieveAnIssue" Node.
 * Retrieve an Issue
 *
 * This node factory registers the model and the dialog to KNIME.
 */
public class RetrieveAnIssueNodeFactory extends ConfigurableNodeFactory<RetrieveAnIssueNodeModel> {

    /**
     * {@inheritDoc}
     */
    @Override
    public RetrieveAnIssueNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {

        // One configuration input whose spec supplies the server URL and request interceptors to
        // the model.
        final PortType[] inPorts = {
        ConfigPortObject.TYPE
            };

        // The order matters: the model returns the response table first and the forwarded input
        // second, matching these types.
        final PortType[] outPorts = {
        BufferedDataTable.TYPE,       
        ConfigPortObject.TYPE
            };

        return new RetrieveAnIssueNodeModel(inPorts, outPorts);
    }

    /**
     * {@inheritDoc}
     */
    @Override
	protected int getNrNodeViews() {
        // With zero views declared, there is no valid view index, so createNodeView below throws
        // whenever it is called.
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
	public NodeView<RetrieveAnIssueNodeModel> createNodeView(final int viewIndex,
            final RetrieveAnIssueNodeModel nodeModel) {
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
        return new RetrieveAnIssueNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // No ports configuration is offered, so the port layout stays the fixed arrays from
        // createNodeModel.
        return Optional.empty();
    }    

}
