/*
 * Tells KNIME how to create the node: a model with one configuration input port and two outputs (a
 * data table, then a configuration port), an options dialog, and no views. The port layout is
 * fixed here, because no port configuration builder is offered and the creation configuration is
 * never read.
 */
package com.bratavan.nodes.spoonacular.operation.equipmentbyidimage;

import com.bratavan.nodes.spoonacular.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the "EquipmentByIDImage" Node.
 */
public class EquipmentByIDImageNodeFactory
        extends ConfigurableNodeFactory<EquipmentByIDImageNodeModel> {

    /**
     * {@inheritDoc}
     */
    @Override
    public EquipmentByIDImageNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
        var inPorts = new PortType[] { ConfigPortObject.TYPE };
        // Order matters: the model returns the response table first and the passed-through
        // configuration second.
        var outPorts = new PortType[] { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
        return new EquipmentByIDImageNodeModel(inPorts, outPorts);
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
    public NodeView<EquipmentByIDImageNodeModel> createNodeView(final int viewIndex,
            final EquipmentByIDImageNodeModel nodeModel) {
        // This is never expected to run, because getNrNodeViews reports zero views.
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
        return new EquipmentByIDImageNodeDialog();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // An empty builder leaves users no way to add or remove ports.
        return Optional.empty();
    }
}
