/*
 * Registers the event-appearance search node with KNIME, fixing its ports and handing out its
 * model and dialog. Every model gets one config-port input and two outputs, the response table and
 * the config object passed through, and the node has a dialog but no views.
 */
package com.bratavan.nodes.crunchbase.v4.operation.searcheventappearanceentities;

import com.bratavan.nodes.crunchbase.v4.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the "Crunchbase" Node.
 *
 */
public class SearchEventAppearanceEntitiesNodeFactory
        extends ConfigurableNodeFactory<SearchEventAppearanceEntitiesNodeModel> {

    @Override
    public SearchEventAppearanceEntitiesNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
        // One config input makes the model's getNrInPorts() return 1, which selects the two-output
        // branch in its configure and execute.
        final PortType[] inPorts = new PortType[]{ConfigPortObject.TYPE,};
        final PortType[] outPorts = new PortType[]{BufferedDataTable.TYPE, ConfigPortObject.TYPE,};
        return new SearchEventAppearanceEntitiesNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        return 0;
    }

    @Override
    public NodeView<SearchEventAppearanceEntitiesNodeModel> createNodeView(final int viewIndex,
            final SearchEventAppearanceEntitiesNodeModel nodeModel) {
        // Reached only with a view index, and getNrNodeViews reports zero views.
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(final NodeCreationConfiguration creationConfig) {
        return new SearchEventAppearanceEntitiesNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // With no ports configuration builder, the port layout is fixed by createNodeModel.
        return Optional.empty();
    }
}
