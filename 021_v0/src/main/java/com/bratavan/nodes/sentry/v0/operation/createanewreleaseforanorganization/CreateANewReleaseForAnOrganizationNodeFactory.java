/*
 * Wires the node together. It builds the model with one configuration input port and two outputs
 * (a data table, then the configuration passed through), supplies the options dialog, and declares
 * no views and no user-configurable ports.
 */
package com.bratavan.nodes.sentry.v0.operation.createanewreleaseforanorganization;

import com.bratavan.nodes.sentry.v0.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * This is the main factory for node "Create a new release for an organization".
 */
public class CreateANewReleaseForAnOrganizationNodeFactory extends ConfigurableNodeFactory<CreateANewReleaseForAnOrganizationNodeModel> {

    @Override
    public CreateANewReleaseForAnOrganizationNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
        // The single input carries the configuration spec from which the model takes the server
        // URL and the HTTP interceptors.
        final PortType[] inPorts = new PortType[]{ ConfigPortObject.TYPE };
        // Output order is table first, then configuration; the model's execute and configure
        // return their arrays in the same order.
        final PortType[] outPorts = new PortType[]{ BufferedDataTable.TYPE, ConfigPortObject.TYPE };
        return new CreateANewReleaseForAnOrganizationNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        return 0;
    }

    @Override
    public NodeView<CreateANewReleaseForAnOrganizationNodeModel> createNodeView(final int viewIndex,
            final CreateANewReleaseForAnOrganizationNodeModel nodeModel) {
        // Not reached through normal use, since getNrNodeViews reports zero views.
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(final NodeCreationConfiguration creationConfig) {
        return new CreateANewReleaseForAnOrganizationNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // Returning no builder keeps the port layout fixed to the arrays in createNodeModel.
        return Optional.empty();
    }

}
