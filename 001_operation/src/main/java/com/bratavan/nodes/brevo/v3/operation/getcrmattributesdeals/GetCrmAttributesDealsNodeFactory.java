/*
 * Creates the deal-attributes node model with one configuration-port input and two outputs, a
 * result table followed by the configuration passed through. The node declares no views, no
 * settings dialog and no user-configurable ports, so the framework has no reason to ask for a view
 * or a dialog pane.
 */
package com.bratavan.nodes.brevo.v3.operation.getcrmattributesdeals;

import com.bratavan.nodes.brevo.v3.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class GetCrmAttributesDealsNodeFactory extends ConfigurableNodeFactory<GetCrmAttributesDealsNodeModel> {
	
    @Override
    public GetCrmAttributesDealsNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
        final PortType[] inPorts = { ConfigPortObject.TYPE };
        // Output order matters: the model returns the table at index 0 and the unchanged input
        // configuration object at index 1.
        final PortType[] outPorts = { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
        return new GetCrmAttributesDealsNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        return 0;
    }

    @Override
    public NodeView<GetCrmAttributesDealsNodeModel> createNodeView(int viewIndex, GetCrmAttributesDealsNodeModel nodeModel) {
        // Never reached because getNrNodeViews reports zero views.
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return false;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
        // Never reached because hasDialog returns false, so the node runs only with its default
        // settings.
        throw new UnsupportedOperationException();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // An empty builder keeps the port layout fixed at the arrays built in createNodeModel.
        return Optional.empty();
    }
}
