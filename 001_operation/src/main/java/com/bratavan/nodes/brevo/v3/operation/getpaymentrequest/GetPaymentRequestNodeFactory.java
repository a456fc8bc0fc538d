/*
 * Wires the payment-request node into the platform. The factory creates the model with one
 * connection-config input port and two outputs, a data table followed by the config port, and it
 * creates the options dialog. The node has no views, and its ports are fixed because no port
 * configuration builder is offered.
 */
package com.bratavan.nodes.brevo.v3.operation.getpaymentrequest;

import com.bratavan.nodes.brevo.v3.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the "GetPaymentRequest" Node.
 *
 */
public class GetPaymentRequestNodeFactory extends ConfigurableNodeFactory<GetPaymentRequestNodeModel> {

    /**
     * {@inheritDoc}
     */
    @Override
    public GetPaymentRequestNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
            // The single input carries the connection config, whose spec supplies the server URL
            // and the request interceptors in the model.
            final PortType[] inPorts = new PortType[]{
                    ConfigPortObject.TYPE
            };

            // Order matters: the model returns the response table first and passes the incoming
            // config object through second.
            final PortType[] outPorts = new PortType[]{
                    BufferedDataTable.TYPE,
                    ConfigPortObject.TYPE
            };

            return new GetPaymentRequestNodeModel(inPorts, outPorts);
        }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getNrNodeViews() {
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public NodeView<GetPaymentRequestNodeModel> createNodeView(final int viewIndex, final GetPaymentRequestNodeModel nodeModel) {
        // Because getNrNodeViews returns 0, no view index is valid, so any call fails.
        throw new UnsupportedOperationException();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean hasDialog() {
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
        return new GetPaymentRequestNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // An empty Optional leaves the ports exactly as createNodeModel defines them.
        return Optional.empty();
    }
}
