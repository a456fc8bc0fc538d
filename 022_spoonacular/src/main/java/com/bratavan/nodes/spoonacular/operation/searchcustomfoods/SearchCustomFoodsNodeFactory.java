/*
 * Registers the custom-food search node with the framework: one config-port input, a data table
 * plus the config port as outputs, a dialog, and no views. Port types are fixed here, and
 * createPortsConfigBuilder returns empty, so no ports can be added or removed.
 */
package com.bratavan.nodes.spoonacular.operation.searchcustomfoods;

import com.bratavan.nodes.spoonacular.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class SearchCustomFoodsNodeFactory extends ConfigurableNodeFactory<SearchCustomFoodsNodeModel> {

    @Override
    public SearchCustomFoodsNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
        PortType[] inPorts = new PortType[]{ConfigPortObject.TYPE};
        // Order matters: the model returns the response table first and the incoming config object
        // second.
        PortType[] outPorts = new PortType[]{BufferedDataTable.TYPE, ConfigPortObject.TYPE};
        return new SearchCustomFoodsNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        return 0;
    }

    @Override
    public NodeView<SearchCustomFoodsNodeModel> createNodeView(final int viewIndex, final SearchCustomFoodsNodeModel nodeModel) {
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(final NodeCreationConfiguration creationConfig) {
        return new SearchCustomFoodsNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        return Optional.empty();
    }

}
