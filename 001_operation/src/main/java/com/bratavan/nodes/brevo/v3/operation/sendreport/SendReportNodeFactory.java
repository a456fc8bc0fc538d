/*
 * Creates the send-report node: a model with one config-port input and two outputs, a data table
 * followed by the passed-through config port, plus the options dialog. No node views are offered,
 * and the port layout is fixed because no ports configuration builder is supplied.
 */
package com.bratavan.nodes.brevo.v3.operation.sendreport;

import com.bratavan.nodes.brevo.v3.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the SendReport node.
 */
public class SendReportNodeFactory extends ConfigurableNodeFactory<SendReportNodeModel> {

    @Override
    public SendReportNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
        PortType[] inPorts = new PortType[] { ConfigPortObject.TYPE };
        // Output order matters: the model returns the response table at index 0 and the incoming
        // config object at index 1.
        PortType[] outPorts = new PortType[] { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
        return new SendReportNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        return 0;
    }

    @Override
    public NodeView<SendReportNodeModel> createNodeView(final int viewIndex, final SendReportNodeModel nodeModel) {
        // Not reached, because getNrNodeViews reports zero views.
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
    	return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(final NodeCreationConfiguration creationConfig) {
        return new SendReportNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        return Optional.empty();
    }
}
