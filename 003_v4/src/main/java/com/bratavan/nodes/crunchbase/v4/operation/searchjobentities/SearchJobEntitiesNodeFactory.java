/*
 * Creates the node's model and dialog with a fixed port layout: one configuration input, and two
 * outputs, a table and the configuration passed through. No ports builder is supplied, so the
 * ports cannot be changed by the user, and the node has a dialog but no views.
 */
package com.bratavan.nodes.crunchbase.v4.operation.searchjobentities;

import com.bratavan.nodes.crunchbase.v4.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class SearchJobEntitiesNodeFactory extends ConfigurableNodeFactory<SearchJobEntitiesNodeModel> {
    @Override
    public SearchJobEntitiesNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
        PortType[] inPorts = new PortType[]{ConfigPortObject.TYPE};
        // The output order, table first and then config, matches the array that execute returns
        // when an input port is present.
        PortType[] outPorts = new PortType[]{BufferedDataTable.TYPE, ConfigPortObject.TYPE};
        return new SearchJobEntitiesNodeModel(inPorts, outPorts);
    }

	@Override
	protected int getNrNodeViews() {
		return 0;
	}

	@Override
	public NodeView<SearchJobEntitiesNodeModel> createNodeView(int viewIndex, SearchJobEntitiesNodeModel nodeModel) {
		// Not reached in normal use, because getNrNodeViews reports zero views.
		throw new UnsupportedOperationException();
	}

	@Override
	protected boolean hasDialog() {
		return true;
	}

	@Override
	protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
		return new SearchJobEntitiesNodeDialog();
	}

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        return Optional.empty();
    }
}
