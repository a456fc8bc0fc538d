/*
 * Tells KNIME how to build the deleted-entities node: a model with one configuration input port
 * and two outputs, a data table followed by a configuration port, plus its dialog and no views.
 * The port layout is fixed because no ports configuration builder is returned.
 */
package com.bratavan.nodes.crunchbase.v4.operation.retrievedeletedentities;

import com.bratavan.nodes.crunchbase.v4.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class RetrieveDeletedEntitiesNodeFactory extends ConfigurableNodeFactory<RetrieveDeletedEntitiesNodeModel> {

    @Override
    public RetrieveDeletedEntitiesNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
        final PortType[] inPorts = new PortType[] { ConfigPortObject.TYPE };
        // Output order matters: port 0 is the table and port 1 the ConfigPortObject.
        final PortType[] outPorts = new PortType[] { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
        return new RetrieveDeletedEntitiesNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        return 0;
    }

    @Override
    public NodeView<RetrieveDeletedEntitiesNodeModel> createNodeView(final int viewIndex, final RetrieveDeletedEntitiesNodeModel nodeModel) {
        // KNIME requests views only for indices below getNrNodeViews, which is 0, so this is not
        // reached in normal use.
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(final NodeCreationConfiguration creationConfig) {
        return new RetrieveDeletedEntitiesNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        return Optional.empty();
    }
}
