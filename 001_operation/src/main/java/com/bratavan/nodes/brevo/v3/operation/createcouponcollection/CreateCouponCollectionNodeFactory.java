/*
 * Sets up the node with a fixed port layout: one configuration input, and as outputs a data table
 * plus that configuration passed through. It also supplies the settings dialog and provides no
 * views.
 */
package com.bratavan.nodes.brevo.v3.operation.createcouponcollection;

import com.bratavan.nodes.brevo.v3.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the "Create Coupon Collection" Node.
 */
public class CreateCouponCollectionNodeFactory extends ConfigurableNodeFactory<CreateCouponCollectionNodeModel> {
	

    @Override
    public CreateCouponCollectionNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
        // The model decides between its single-output and pass-through branches from these counts;
        // with one input port, it takes the pass-through branch.
        final PortType[] inPorts = {ConfigPortObject.TYPE};
        final PortType[] outPorts = {BufferedDataTable.TYPE, ConfigPortObject.TYPE};
        return new CreateCouponCollectionNodeModel(inPorts, outPorts);
    }
    @Override
    protected int getNrNodeViews() {
        // With zero views declared, the framework has no view index to request, which is why
        // createNodeView just throws.
        return 0;
    }
    
    @Override
    public NodeView<CreateCouponCollectionNodeModel> createNodeView(final int viewIndex, final CreateCouponCollectionNodeModel nodeModel) {
        throw new UnsupportedOperationException();
    }
    @Override
    protected boolean hasDialog() {
        return true;
    }
    @Override
    protected NodeDialogPane createNodeDialogPane(final NodeCreationConfiguration creationConfig) {
        return new CreateCouponCollectionNodeDialog();
    }
    
	
	@Override
	protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
		// An empty builder means the user cannot add or remove ports; the ports are always the
		// ones given in createNodeModel.
		return Optional.empty();
	}
}
