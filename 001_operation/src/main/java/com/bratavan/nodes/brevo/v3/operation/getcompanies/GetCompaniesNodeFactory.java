/*
 * Registers the node with KNIME. The model gets one config port as input and two outputs: a data
 * table and the same config object passed through. The node has the options dialog but no views,
 * and its ports are fixed.
 */
package com.bratavan.nodes.brevo.v3.operation.getcompanies;

import com.bratavan.nodes.brevo.v3.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class GetCompaniesNodeFactory extends ConfigurableNodeFactory<GetCompaniesNodeModel> {

    @Override
    public GetCompaniesNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
        // The port arrays are fixed here, and the model's execute and configure size their results
        // to match the number of input ports.
        PortType[] inPorts = new PortType[] { ConfigPortObject.TYPE };
        PortType[] outPorts = new PortType[] { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
        return new GetCompaniesNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        return 0;
    }

    @Override
    public NodeView<GetCompaniesNodeModel> createNodeView(int viewIndex, GetCompaniesNodeModel nodeModel) {
        // Never reached, because getNrNodeViews reports zero views.
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
        return new GetCompaniesNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // Empty means users cannot add or remove ports on this node.
        return Optional.empty();
    }
}
