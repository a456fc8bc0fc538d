/*
 * Registers the wine recommendation node with fixed ports: one configuration input, plus a data
 * table and the same configuration type as outputs. It has a dialog and no views.
 */
package com.bratavan.nodes.spoonacular.operation.getwinerecommendation;

import com.bratavan.nodes.spoonacular.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class GetWineRecommendationNodeFactory extends ConfigurableNodeFactory<GetWineRecommendationNodeModel> {

    @Override
    public GetWineRecommendationNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
        // The model's execute and configure cast input 0 to the configuration spec, so this port
        // type must stay first.
        PortType[] inPorts = new PortType[]{ ConfigPortObject.TYPE };
        // The order here is the order of the arrays that execute and configure return: the table
        // first, then the passed-through configuration.
        PortType[] outPorts = new PortType[]{ BufferedDataTable.TYPE, ConfigPortObject.TYPE };
        return new GetWineRecommendationNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        return 0;
    }

    @Override
    public NodeView<GetWineRecommendationNodeModel> createNodeView(final int viewIndex, final GetWineRecommendationNodeModel nodeModel) {
        // getNrNodeViews returns 0, so no valid view index exists to request.
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
        return new GetWineRecommendationNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // An empty builder means users cannot add or remove ports.
        return Optional.empty();
    }

}
