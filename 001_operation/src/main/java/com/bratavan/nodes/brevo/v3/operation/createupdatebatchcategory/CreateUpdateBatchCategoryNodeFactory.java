/*
 * Supplies KNIME with the node's model and dialog and fixes its ports: one configuration port in,
 * and a data table plus the same configuration port out. The port layout cannot be changed by the
 * user, since createPortsConfigBuilder returns empty, and the node has no views.
 */
package com.bratavan.nodes.brevo.v3.operation.createupdatebatchcategory;

import com.bratavan.nodes.brevo.v3.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the "CreateUpdateBatchCategory" Node.
 * Create or Update categories in a single call
 *
 */
public class CreateUpdateBatchCategoryNodeFactory
    extends ConfigurableNodeFactory<CreateUpdateBatchCategoryNodeModel> {

    /**
     * {@inheritDoc}
     */
    @Override
    public CreateUpdateBatchCategoryNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
        // The output order must match the arrays built in the model's execute and configure: the
        // response table first, then the configuration passed through.
        PortType[] inPorts = new PortType[] {
            ConfigPortObject.TYPE
        };
        PortType[] outPorts = new PortType[] {
            BufferedDataTable.TYPE,
            ConfigPortObject.TYPE
        };
        return new CreateUpdateBatchCategoryNodeModel(inPorts, outPorts);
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
    public NodeView<CreateUpdateBatchCategoryNodeModel> createNodeView(final int viewIndex,
        final CreateUpdateBatchCategoryNodeModel nodeModel) {
        // Not reached in normal use, because getNrNodeViews reports zero views.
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
    protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
        return new CreateUpdateBatchCategoryNodeDialog();
    }

    @Override
    protected Optional<ConfigurableNodeFactory.PortsConfigurationBuilder> createPortsConfigBuilder() {
        return Optional.empty();
    }

}
