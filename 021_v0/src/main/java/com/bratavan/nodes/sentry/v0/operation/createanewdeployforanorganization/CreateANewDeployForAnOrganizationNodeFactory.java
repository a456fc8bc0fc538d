/*
 * Creates the node's model and dialog for the platform and declares a fixed port layout: one
 * configuration input port, and two outputs, a data table followed by the passed-through
 * configuration.
 */
package com.bratavan.nodes.sentry.v0.operation.createanewdeployforanorganization;

import com.bratavan.nodes.sentry.v0.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class CreateANewDeployForAnOrganizationNodeFactory
        extends ConfigurableNodeFactory<CreateANewDeployForAnOrganizationNodeModel> {

    /**
     * {@inheritDoc}
     */
    @Override
    public CreateANewDeployForAnOrganizationNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
    	// Port order matters: the model returns the response table at output 0 and forwards input
    	// 0 at output 1.
    	final PortType[] inPorts = {ConfigPortObject.TYPE};
    	final PortType[] outPorts = {BufferedDataTable.TYPE, ConfigPortObject.TYPE};
        return new CreateANewDeployForAnOrganizationNodeModel(inPorts, outPorts);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getNrNodeViews() {
        // With zero views declared, createNodeView throws if it is called.
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public NodeView<CreateANewDeployForAnOrganizationNodeModel> createNodeView(final int viewIndex, final CreateANewDeployForAnOrganizationNodeModel nodeModel) {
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
        return new CreateANewDeployForAnOrganizationNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // Empty means there are no user-configurable ports, so the arrays built in createNodeModel
        // define the whole layout.
        return Optional.empty();
    }
}
