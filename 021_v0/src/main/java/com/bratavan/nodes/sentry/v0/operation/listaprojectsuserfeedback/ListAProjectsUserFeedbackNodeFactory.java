/*
 * Declares the node's fixed ports and ties the model and dialog classes together. Each model gets
 * one configuration port in and two ports out, a data table followed by the configuration, and no
 * views are offered.
 */
package com.bratavan.nodes.sentry.v0.operation.listaprojectsuserfeedback;

import com.bratavan.nodes.sentry.v0.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the "ListAProjectsUserFeedback" Node.
 */
public class ListAProjectsUserFeedbackNodeFactory
        extends ConfigurableNodeFactory<ListAProjectsUserFeedbackNodeModel> {

    /**
     * {@inheritDoc}
     */
    @Override
    public ListAProjectsUserFeedbackNodeModel createNodeModel(
        final NodeCreationConfiguration creationConfig) {
        
        // The creation configuration is ignored and createPortsConfigBuilder returns empty, so
        // every instance has this same port layout.
        PortType[] inPorts = new PortType[] {
            ConfigPortObject.TYPE
        };
        // Order matters: the model returns the response table at index 0 and passes the input
        // configuration through at index 1.
        PortType[] outPorts = new PortType[] {
            BufferedDataTable.TYPE,
            ConfigPortObject.TYPE
        };
        
        return new ListAProjectsUserFeedbackNodeModel(inPorts, outPorts);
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
    public NodeView<ListAProjectsUserFeedbackNodeModel> createNodeView(final int viewIndex,
            final ListAProjectsUserFeedbackNodeModel nodeModel) {
        // Not reached through the view count, since getNrNodeViews reports zero views.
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
        return new ListAProjectsUserFeedbackNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        return Optional.empty();
    }
}
