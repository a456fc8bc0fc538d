/*
 * Creates the model and dialog for a node that fetches one domain's configuration. The node has
 * one config port in, a response table plus the same config object out, and no views.
 */
package com.bratavan.nodes.brevo.v3.operation.getdomainconfiguration;

import com.bratavan.nodes.brevo.v3.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

@SuppressWarnings("restriction")
public class GetDomainConfigurationNodeFactory extends ConfigurableNodeFactory<GetDomainConfigurationNodeModel> {

    public GetDomainConfigurationNodeFactory() {
    }

    @Override
    public final GetDomainConfigurationNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
        // Execute and configure read the config at input 0 and return the table before the
        // passed-through config, matching these arrays.
        final PortType[] inPorts = { ConfigPortObject.TYPE };
        final PortType[] outPorts = { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
        return new GetDomainConfigurationNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        return 0;
    }

    @Override
    public NodeView<GetDomainConfigurationNodeModel> createNodeView(final int viewIndex,
            final GetDomainConfigurationNodeModel nodeModel) {
        // getNrNodeViews returns 0, so no view index reaches a valid view.
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(final NodeCreationConfiguration creationConfig) {
        // Each call returns a new dialog that holds its own settings object, separate from the
        // model's.
        return new GetDomainConfigurationNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        return Optional.empty();
    }
}
