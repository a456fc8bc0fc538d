/*
 * Registers the node with fixed ports: one config port in, and a data table plus a config port
 * out. It supplies the options dialog, has no node views, and returns no ports-configuration
 * builder, so users can't add or remove ports.
 */
package com.bratavan.nodes.brevo.v3.operation.createupdatecategory;

import com.bratavan.nodes.brevo.v3.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class CreateUpdateCategoryNodeFactory extends ConfigurableNodeFactory<CreateUpdateCategoryNodeModel> {

    @Override
    public CreateUpdateCategoryNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
        // createNodeModel always builds exactly one input port, so the model's "no input ports"
        // branches don't run for nodes made by this factory.
        final PortType[] inPorts = new PortType[]{ConfigPortObject.TYPE};
        final PortType[] outPorts = new PortType[]{BufferedDataTable.TYPE, ConfigPortObject.TYPE};
        return new CreateUpdateCategoryNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        // With zero views declared, createNodeView is not expected to be called, which is why it
        // just throws.
        return 0;
    }

    @Override
    public NodeView<CreateUpdateCategoryNodeModel> createNodeView(final int viewIndex,
            final CreateUpdateCategoryNodeModel nodeModel) {
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(final NodeCreationConfiguration creationConfig) {
        return new CreateUpdateCategoryNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        return Optional.empty();
    }

}
