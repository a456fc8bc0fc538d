/*
 * Creates the wine dish-pairing node with a fixed port layout: one configuration input port and
 * two outputs, a data table followed by a configuration port. It supplies the options dialog and
 * declares no views and no user-changeable ports.
 */
package com.bratavan.nodes.spoonacular.operation.getdishpairingforwine;

import com.bratavan.nodes.spoonacular.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;

/**
 * <code>NodeFactory</code> for the "GetDishPairingForWine" Node.
 * Get a dish pairing for a wine.
 *
 */
public class GetDishPairingForWineNodeFactory 
        extends ConfigurableNodeFactory<GetDishPairingForWineNodeModel> {

    /**
     * {@inheritDoc}
     */
    @Override
    public GetDishPairingForWineNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
        // Output order matters: the model returns the response table at index 0 and passes the
        // input configuration through at index 1.
        org.knime.core.node.port.PortType[] inPorts = new org.knime.core.node.port.PortType[] { ConfigPortObject.TYPE };
        org.knime.core.node.port.PortType[] outPorts = new org.knime.core.node.port.PortType[] { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
        return new GetDishPairingForWineNodeModel(inPorts, outPorts);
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
    public NodeView<GetDishPairingForWineNodeModel> createNodeView(final int viewIndex,
            final GetDishPairingForWineNodeModel nodeModel) {
        // With zero views declared, no view index is valid, so any call is rejected.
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
        return new GetDishPairingForWineNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // Empty means the user cannot change the ports; the arrays in createNodeModel fix them.
        return Optional.empty();
    }


}
