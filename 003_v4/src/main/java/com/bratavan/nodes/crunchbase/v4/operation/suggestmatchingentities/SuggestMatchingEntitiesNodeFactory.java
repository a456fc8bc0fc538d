/*
 * Registers the node so that every model gets one ConfigPortObject input and two outputs: a data
 * table followed by a ConfigPortObject. It declares no views and one dialog, and it returns no
 * ports configuration builder, so the port layout is fixed.
 */
package com.bratavan.nodes.crunchbase.v4.operation.suggestmatchingentities;

import com.bratavan.nodes.crunchbase.v4.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class SuggestMatchingEntitiesNodeFactory extends ConfigurableNodeFactory<SuggestMatchingEntitiesNodeModel> {

    @Override
    public SuggestMatchingEntitiesNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
        PortType[] inPorts = new PortType[] {
                ConfigPortObject.TYPE,
        };
        PortType[] outPorts = new PortType[] {
                BufferedDataTable.TYPE,
                ConfigPortObject.TYPE
        };

        return new SuggestMatchingEntitiesNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        // The framework requests views only for indices below this count, so with zero views the
        // throwing createNodeView below is not reached.
        return 0;
    }

    @Override
    public NodeView<SuggestMatchingEntitiesNodeModel> createNodeView(final int viewIndex,
                                                                     final SuggestMatchingEntitiesNodeModel nodeModel) {
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
        return new SuggestMatchingEntitiesNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        return Optional.empty();
    }
}
