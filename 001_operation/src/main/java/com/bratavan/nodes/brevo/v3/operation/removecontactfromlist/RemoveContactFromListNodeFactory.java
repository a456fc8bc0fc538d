/*
 * Registers the node: it creates the model with one ConfigPortObject input and two outputs, a
 * BufferedDataTable for the response followed by a ConfigPortObject, and it supplies the options
 * dialog. The node has no views, and the port layout is fixed because no ports configuration
 * builder is offered.
 */
package com.bratavan.nodes.brevo.v3.operation.removecontactfromlist;

import com.bratavan.nodes.brevo.v3.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class RemoveContactFromListNodeFactory extends ConfigurableNodeFactory<RemoveContactFromListNodeModel> {

    @Override
    public RemoveContactFromListNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
        PortType[] inPorts = new PortType[]{
                ConfigPortObject.TYPE
        };
        // The order must match the model, whose execute returns the response table first and the
        // incoming config object second.
        PortType[] outPorts = new PortType[]{
        		BufferedDataTable.TYPE, 
                ConfigPortObject.TYPE
        };
        return new RemoveContactFromListNodeModel(inPorts, outPorts);
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        return Optional.empty();
    }

    @Override
    protected int getNrNodeViews() {
        return 0;
    }

    @Override
    public NodeView<RemoveContactFromListNodeModel> createNodeView(int viewIndex, RemoveContactFromListNodeModel nodeModel) {
        // Not reached in normal use, since getNrNodeViews reports zero views.
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
        return new RemoveContactFromListNodeDialog();
    }

}
