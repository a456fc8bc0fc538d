/*
 * Builds the list-fetching node: a model with one config port in, and a data table plus a config
 * port out, an options dialog, and no views. The port layout is fixed because no ports
 * configuration builder is supplied.
 */
package com.bratavan.nodes.brevo.v3.operation.getlists;

import com.bratavan.nodes.brevo.v3.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class GetListsNodeFactory extends ConfigurableNodeFactory<GetListsNodeModel> {

    @Override
    public GetListsNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
        final PortType[] inPorts = { ConfigPortObject.TYPE };
        // The output order matters: GetListsNodeModel returns the table at index 0 and passes the
        // input config object through at index 1.
        final PortType[] outPorts = { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
        
        return new GetListsNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        // Zero views are reported, so there is no valid index for createNodeView, which throws on
        // any call.
        return 0;
    }

    @Override
    public NodeView<GetListsNodeModel> createNodeView(int viewIndex, GetListsNodeModel nodeModel) {
        throw new UnsupportedOperationException();
    }
    
    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
        return new GetListsNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // An empty result means ports cannot be added or removed; the arrays in createNodeModel
        // are the only layout.
        return Optional.empty();
    }

}
