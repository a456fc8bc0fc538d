/*
 * Supplies KNIME with the node model and dialog and declares that the node has no views. The model
 * gets one configuration port as input and two outputs: a data table followed by that
 * configuration port. The dialog is the options tab defined alongside.
 */
package com.bratavan.nodes.spoonacular.operation.getingredientsubstitutesbyid;

import com.bratavan.nodes.spoonacular.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the "GetIngredientSubstitutesByID" Node.
 * Find the substitutes of any ingredient.
 */
public class GetIngredientSubstitutesByIDNodeFactory extends ConfigurableNodeFactory<GetIngredientSubstitutesByIDNodeModel> {

    /**
     * {@inheritDoc}
     */
    @Override
    public GetIngredientSubstitutesByIDNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
        // The single input is a configuration port; the model reads the server URL and client
        // interceptors from its spec.
        final PortType[] inPorts = new PortType[]{ConfigPortObject.TYPE};
        // Output 0 is the response table, and output 1 hands the incoming configuration on to
        // downstream nodes.
        final PortType[] outPorts = new PortType[]{BufferedDataTable.TYPE, ConfigPortObject.TYPE};
        return new GetIngredientSubstitutesByIDNodeModel(inPorts, outPorts);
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
	public NodeView<GetIngredientSubstitutesByIDNodeModel> createNodeView(final int viewIndex,
			final GetIngredientSubstitutesByIDNodeModel nodeModel) {
        // No views are declared, since getNrNodeViews returns 0, so KNIME has no valid index to
        // request here.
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
        return new GetIngredientSubstitutesByIDNodeDialog();
    }
    
    /**
	 * {@inheritDoc}
	 */
	@Override
	protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
		// no configurable ports
		return Optional.empty();
	}
}
