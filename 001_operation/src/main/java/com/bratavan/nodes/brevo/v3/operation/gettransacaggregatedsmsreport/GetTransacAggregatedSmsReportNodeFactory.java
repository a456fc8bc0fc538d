/*
 * Builds the model for a node with one connection-config input and two outputs: a table with the
 * response, then the same config passed on for chaining. The node has no views, and its port
 * layout is fixed because no ports configuration builder is supplied. A new options dialog is
 * returned each time one is requested, which lets users set the optional query values and the
 * result format that the model reads.
 */
package com.bratavan.nodes.brevo.v3.operation.gettransacaggregatedsmsreport;

import com.bratavan.nodes.brevo.v3.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class GetTransacAggregatedSmsReportNodeFactory
        extends ConfigurableNodeFactory<GetTransacAggregatedSmsReportNodeModel> {

    @Override
    public GetTransacAggregatedSmsReportNodeModel createNodeModel(
            final NodeCreationConfiguration creationConfig) {
        // Index 0 must stay the config port, since the model casts inObjects[0] to the config
        // spec.
        PortType[] inPorts = new PortType[]{
                ConfigPortObject.TYPE,
        };
        // The table comes first and the config second, matching the array order that the model
        // returns.
        PortType[] outPorts = new PortType[]{
                BufferedDataTable.TYPE,
                ConfigPortObject.TYPE,
        };
        return new GetTransacAggregatedSmsReportNodeModel(inPorts, outPorts);
    }


    @Override
    protected int getNrNodeViews() {
        return 0;
    }

    @Override
    public NodeView<GetTransacAggregatedSmsReportNodeModel> createNodeView(final int viewIndex,
                                        final GetTransacAggregatedSmsReportNodeModel nodeModel) {
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        // Because this returns true, the framework calls createNodeDialogPane, and the dialog's
        // saved settings reach the model.
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(
            final NodeCreationConfiguration creationConfig) {
        return new GetTransacAggregatedSmsReportNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        return Optional.empty();
    }
}
