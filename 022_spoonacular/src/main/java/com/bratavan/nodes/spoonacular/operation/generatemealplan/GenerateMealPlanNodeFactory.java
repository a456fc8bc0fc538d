/*
 * Creates the meal plan node with a fixed port layout and its configuration dialog, and declares
 * no views. The model always gets one configuration input and two outputs: a data table followed
 * by the configuration passed through.
 */
package com.bratavan.nodes.spoonacular.operation.generatemealplan;

import com.bratavan.nodes.spoonacular.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the "Spoonacular" Node.
 * 
 */
public class GenerateMealPlanNodeFactory extends ConfigurableNodeFactory<GenerateMealPlanNodeModel> {

    @Override
    public GenerateMealPlanNodeModel createNodeModel(
            NodeCreationConfiguration creationContext) {
        // creationContext is not consulted, so every instance gets the same ports, matching the
        // empty ports builder below.
        final var inPorts = new PortType[] { ConfigPortObject.TYPE };
        final var outPorts = new PortType[] { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
        return new GenerateMealPlanNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        return 0;
    }

    @Override
    public NodeView<GenerateMealPlanNodeModel> createNodeView(final int i, final GenerateMealPlanNodeModel nodeModel) {
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationContext) {
        return new GenerateMealPlanNodeDialog();
    }



    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // An empty builder leaves no way to add or remove ports.
        return Optional.empty();
    }

}
