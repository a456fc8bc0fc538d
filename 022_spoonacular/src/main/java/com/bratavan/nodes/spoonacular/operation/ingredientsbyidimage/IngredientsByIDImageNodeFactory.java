/*
 * Wires the node together: one config-port input, and two outputs, the response table and the
 * unchanged config object. It has no views, offers the options dialog, and its port layout cannot
 * be changed by the user.
 */
package com.bratavan.nodes.spoonacular.operation.ingredientsbyidimage;

import com.bratavan.nodes.spoonacular.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the "IngredientsByIDImage" Node.
 */
public class IngredientsByIDImageNodeFactory 
        extends ConfigurableNodeFactory<IngredientsByIDImageNodeModel> {

    /**
     * {@inheritDoc}
     */
	@Override
    public IngredientsByIDImageNodeModel createNodeModel(
    		NodeCreationConfiguration creationConfig) {
		// The port arrays passed here decide getNrInPorts in the model, so its one-input branch is
		// the one taken for nodes made by this factory.
		PortType[] inPorts = new PortType[] {ConfigPortObject.TYPE};
		// Output 0 is the response table and output 1 passes the input config through, matching
		// the order used in execute and configure.
		PortType[] outPorts = new PortType[] {BufferedDataTable.TYPE, ConfigPortObject.TYPE};
		return new IngredientsByIDImageNodeModel(inPorts, outPorts);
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
    public NodeView<IngredientsByIDImageNodeModel> createNodeView(final int viewIndex,
            final IngredientsByIDImageNodeModel nodeModel) {
        // Never reached in practice, since getNrNodeViews reports zero views.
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
	protected NodeDialogPane createNodeDialogPane(
			NodeCreationConfiguration creationConfig) {
        return new IngredientsByIDImageNodeDialog();
    }

	/** {@inheritDoc} */
	@Override
	protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
		// An empty builder keeps the ports fixed, with no ports the user can add or remove.
		return Optional.empty();
	}
	
}
