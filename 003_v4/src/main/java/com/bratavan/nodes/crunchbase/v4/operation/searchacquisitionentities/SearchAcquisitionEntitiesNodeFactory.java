/*
 * Creates the acquisition search node with fixed ports: one config port in, and a data table plus
 * a config port out. It supplies the settings dialog and reports zero views, and createNodeView
 * throws UnsupportedOperationException. Returning an empty ports builder leaves the user no way to
 * add or remove ports.
 */
package com.bratavan.nodes.crunchbase.v4.operation.searchacquisitionentities;

import com.bratavan.nodes.crunchbase.v4.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class SearchAcquisitionEntitiesNodeFactory extends ConfigurableNodeFactory<SearchAcquisitionEntitiesNodeModel> {

    @Override
    public SearchAcquisitionEntitiesNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
        // The order of outPorts fixes the order in which the model's execute and configure return
        // the table and the passed-through config.
        PortType[] inPorts = new PortType[] { ConfigPortObject.TYPE };
        PortType[] outPorts = new PortType[] { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
        return new SearchAcquisitionEntitiesNodeModel(inPorts, outPorts);

    }

    @Override
    protected int getNrNodeViews() {
        return 0;
    }

    @Override
    public NodeView<SearchAcquisitionEntitiesNodeModel> createNodeView(int viewIndex, SearchAcquisitionEntitiesNodeModel nodeModel) {
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(final NodeCreationConfiguration creationConfig) {
        return new SearchAcquisitionEntitiesNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        return Optional.empty();
    }

}
