/*
 * Creates the uptime node model with one configuration port in and two ports out: a result table
 * followed by the configuration passed through. The node offers no views, no dialog and no
 * configurable ports.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.getuptime;

import com.bratavan.nodes.stirlingpdf.v1.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class GetUptimeNodeFactory extends ConfigurableNodeFactory<GetUptimeNodeModel> {

    @Override
    public GetUptimeNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
        // The order of these arrays fixes the port indexes. The model reads the configuration from
        // input 0, returns the table at output 0 and returns the configuration at output 1.
        final PortType[] inPorts = new PortType[] { ConfigPortObject.TYPE };
        final PortType[] outPorts = new PortType[] { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
        return new GetUptimeNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        return 0;
    }

    @Override
    public NodeView<GetUptimeNodeModel> createNodeView(final int viewIndex, final GetUptimeNodeModel nodeModel) {
        // getNrNodeViews reports zero, so there is no view index to request here.
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return false;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(final NodeCreationConfiguration creationConfig) {
        throw new UnsupportedOperationException();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        return Optional.empty();
    }
}
