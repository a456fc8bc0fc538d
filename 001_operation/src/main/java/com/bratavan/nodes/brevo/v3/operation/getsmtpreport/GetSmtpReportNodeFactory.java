/*
 * Creates the model and dialog for the SMTP report request node. The node has one configuration
 * input port and two outputs: the result table and the configuration passed through. It has no
 * views and no configurable ports.
 */
package com.bratavan.nodes.brevo.v3.operation.getsmtpreport;

import com.bratavan.nodes.brevo.v3.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the node that calls the GET /smtp/statistics/reports endpoint.
 */
public class GetSmtpReportNodeFactory extends ConfigurableNodeFactory<GetSmtpReportNodeModel> {

    /**
     * {@inheritDoc}
     */
    @Override
    public GetSmtpReportNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
        // The two output ports line up with the array returned by the model's execute: the
        // response table first, then the input configuration object.
        final PortType[] inPorts = new PortType[]{ConfigPortObject.TYPE};
        final PortType[] outPorts = new PortType[]{BufferedDataTable.TYPE, ConfigPortObject.TYPE};
        return new GetSmtpReportNodeModel(inPorts, outPorts);
    }


    /**
     * {@inheritDoc}
     */
    @Override
    protected int getNrNodeViews() {
        // Zero views, so the framework should not request one; createNodeView throws if it is ever
        // called.
        return 0;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public NodeView<GetSmtpReportNodeModel> createNodeView(final int viewIndex, final GetSmtpReportNodeModel nodeModel) {
        throw new UnsupportedOperationException();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean hasDialog() {
        // Must return true for the framework to call createNodeDialogPane.
        return true;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    protected NodeDialogPane createNodeDialogPane(final NodeCreationConfiguration creationConfig) {
        return new GetSmtpReportNodeDialog();
    }

    /**
     * Returns empty; the node has no configurable ports.
     */
    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        return Optional.empty();
    }
}
