/*
 * Registers the ingredient search node with KNIME. It has a fixed set of ports: one configuration
 * port in, and a data table plus a configuration port out. The node has no views and uses
 * IngredientSearchNodeDialog for its settings.
 */
package com.bratavan.nodes.spoonacular.operation.ingredientsearch;

import com.bratavan.nodes.spoonacular.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class IngredientSearchNodeFactory extends ConfigurableNodeFactory<IngredientSearchNodeModel> {

	@Override
	public IngredientSearchNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
        // The single input is a configuration port object; no data table comes in.
        final PortType[] inPorts = new PortType[] {
        		ConfigPortObject.TYPE
        };
        // Output 0 is the result table and output 1 is a configuration port. Their order fixes the
        // port indices the model works with.
        final PortType[] outPorts = new PortType[]{
        		BufferedDataTable.TYPE,
        		ConfigPortObject.TYPE
        };
        return new IngredientSearchNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        return 0;
    }

    @Override
	public NodeView<IngredientSearchNodeModel> createNodeView(final int viewIndex, final IngredientSearchNodeModel nodeModel) {
        // The exception is never reached during normal use, since getNrNodeViews reports zero
        // views.
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(final NodeCreationConfiguration creationConfig) {
        return new IngredientSearchNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // An empty builder means the ports are fixed and the user cannot add or remove them.
        return Optional.empty();
    }
}
