/*
 * Declares the event-report node with one configuration input and two outputs: the result table,
 * then the forwarded configuration. Its query parameters are edited in the
 * GetWhatsappEventReportNodeDialog, while node views and user-changeable ports are not offered.
 */
package com.bratavan.nodes.brevo.v3.operation.getwhatsappeventreport;

import com.bratavan.nodes.brevo.v3.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the GetWhatsappEventReport Node.
 * Get event report
 *
 */
public class GetWhatsappEventReportNodeFactory
        extends ConfigurableNodeFactory<GetWhatsappEventReportNodeModel> {

    @Override
    public GetWhatsappEventReportNodeModel createNodeModel(
            final NodeCreationConfiguration creationConfig)
    {
        // The single input carries the connection configuration, and the outputs put the result
        // table before the forwarded configuration.
        PortType[] inPorts = new PortType[]{ConfigPortObject.TYPE};
        PortType[] outPorts = new PortType[]{BufferedDataTable.TYPE, ConfigPortObject.TYPE};
        return new GetWhatsappEventReportNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        return 0;
    }

    @Override
    public NodeView<GetWhatsappEventReportNodeModel> createNodeView(final int viewIndex,
            final GetWhatsappEventReportNodeModel nodeModel)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        // Returns true, so the node gets the options dialog that createNodeDialogPane builds.
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(
            final NodeCreationConfiguration creationConfig)
    {
        // Each call builds a new dialog with its own settings object.
        return new GetWhatsappEventReportNodeDialog();
    }

    @Override
    protected Optional<ConfigurableNodeFactory.PortsConfigurationBuilder> createPortsConfigBuilder() {
        // Empty, so the port layout set in createNodeModel stays fixed.
        return Optional.empty();
    }
}
