/*
 * Builds the model for a node that fetches company attributes, with one config input port and two
 * outputs: a data table and the same config passed on. It offers no views, no dialog and no
 * configurable ports, so the two throwing methods are not reached while those settings stay as
 * they are.
 */
package com.bratavan.nodes.brevo.v3.operation.getcompaniesattributes;

import com.bratavan.nodes.brevo.v3.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the "GetCompaniesAttributes" Node.
 * Returns all attributes
 */
public class GetCompaniesAttributesNodeFactory extends ConfigurableNodeFactory<GetCompaniesAttributesNodeModel> {

    @Override
    public GetCompaniesAttributesNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
        PortType[] inPorts = new PortType[] { ConfigPortObject.TYPE };
        // This order must match the arrays the model returns: the table first, then the config.
        PortType[] outPorts = new PortType[] { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
        return new GetCompaniesAttributesNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        return 0;
    }

    @Override
    public NodeView<GetCompaniesAttributesNodeModel> createNodeView(final int viewIndex, final GetCompaniesAttributesNodeModel nodeModel) {
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return false;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
        throw new UnsupportedOperationException();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // Empty keeps the port layout fixed to the arrays built in createNodeModel.
        return Optional.empty();
    }
}
