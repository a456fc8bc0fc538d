/*
 * Registers the coupon-collection node with a fixed port layout, no views and the options dialog.
 * The node model gets one config port as input. Its outputs are the response table and a config
 * port that passes the input through.
 */
package com.bratavan.nodes.brevo.v3.operation.getcouponcollection;

import com.bratavan.nodes.brevo.v3.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the "GetCouponCollection" Node.
 */
public class GetCouponCollectionNodeFactory
        extends ConfigurableNodeFactory<GetCouponCollectionNodeModel> {

    /**
     * {@inheritDoc}
     */
    @Override
    public GetCouponCollectionNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
        PortType[] inPorts = new PortType[] { ConfigPortObject.TYPE };
        // The second output carries the incoming config on to later nodes; the model returns
        // inObjects[0] in that slot.
        PortType[] outPorts = new PortType[] { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
        return new GetCouponCollectionNodeModel(inPorts, outPorts);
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
    public NodeView<GetCouponCollectionNodeModel> createNodeView(final int viewIndex,
            final GetCouponCollectionNodeModel nodeModel) {
        // Not reached, because getNrNodeViews reports zero views.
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
        return new GetCouponCollectionNodeDialog();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // With no ports builder, the arrays in createNodeModel are the only port layout the node
        // can have.
        return Optional.empty();
    }
}
