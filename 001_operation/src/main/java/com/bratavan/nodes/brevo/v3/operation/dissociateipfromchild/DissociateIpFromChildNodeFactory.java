/*
 * Creates the dissociate-IP node from a model, its options dialog and a fixed set of ports. There
 * is one configuration input port and two outputs: a response table followed by the configuration
 * port. The node has no views, and the empty ports builder means its ports cannot be changed.
 */
package com.bratavan.nodes.brevo.v3.operation.dissociateipfromchild;

import com.bratavan.nodes.brevo.v3.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class DissociateIpFromChildNodeFactory extends ConfigurableNodeFactory<DissociateIpFromChildNodeModel> {

    @Override
    public DissociateIpFromChildNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {

        // Port order matters: the model reads the configuration from input 0 and returns the table
        // at output 0 and the configuration at output 1.
        var inPorts = new PortType[]{
                ConfigPortObject.TYPE
            };

        var outPorts = new PortType[]{
                BufferedDataTable.TYPE,
                ConfigPortObject.TYPE
            };

        return new DissociateIpFromChildNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        // With zero views declared, createNodeView throws if it is called.
        return 0;
    }

    @Override
    public NodeView<DissociateIpFromChildNodeModel> createNodeView(final int viewIndex, final DissociateIpFromChildNodeModel nodeModel) {
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
        return new DissociateIpFromChildNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        return Optional.empty();
    }
}
