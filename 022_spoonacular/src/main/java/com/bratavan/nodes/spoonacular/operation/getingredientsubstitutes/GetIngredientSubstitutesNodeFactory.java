/*
 * Creates the node with fixed ports: one ConfigPortObject comes in, and a data table plus the
 * passed-through ConfigPortObject go out. The factory offers the options dialog and no views. It
 * returns no ports-configuration builder, so the user cannot change the port layout.
 */
package com.bratavan.nodes.spoonacular.operation.getingredientsubstitutes;

import com.bratavan.nodes.spoonacular.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class GetIngredientSubstitutesNodeFactory extends ConfigurableNodeFactory<GetIngredientSubstitutesNodeModel> {

    @Override
    public GetIngredientSubstitutesNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
        // creationConfig is ignored, so the port arrays are the same for every instance; their
        // order must match the outputs that execute and configure return.
        PortType[] inPorts = { ConfigPortObject.TYPE }, outPorts = { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
        return new GetIngredientSubstitutesNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        return 0;
    }

    @Override
    public NodeView<GetIngredientSubstitutesNodeModel> createNodeView(int viewIndex, GetIngredientSubstitutesNodeModel nodeModel) {
        // Only reachable if a view is requested even though getNrNodeViews reports zero.
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
        return new GetIngredientSubstitutesNodeDialog();
    }

    @Override
    protected Optional<ConfigurableNodeFactory.PortsConfigurationBuilder> createPortsConfigBuilder() {
        return Optional.empty();
    }
}
