/*
 * Creates the total-requests node with fixed ports, no views and a dialog for its endpoint filter
 * and result format.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.gettotalrequests;

import com.bratavan.nodes.stirlingpdf.v1.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class GetTotalRequestsNodeFactory extends ConfigurableNodeFactory<GetTotalRequestsNodeModel> {

    @Override
    public GetTotalRequestsNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
        // There is one configuration input. The outputs are the response table and then the
        // configuration, in the same order the model returns them.
        PortType[] inPorts = {ConfigPortObject.TYPE};
        PortType[] outPorts = {BufferedDataTable.TYPE, ConfigPortObject.TYPE};
        return new GetTotalRequestsNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        // Zero views are declared, so createNodeView has nothing to build.
        return 0;
    }

    @Override
    public NodeView<GetTotalRequestsNodeModel> createNodeView(final int viewIndex, final GetTotalRequestsNodeModel nodeModel) {
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        // Returning true makes the framework use createNodeDialogPane below.
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(final NodeCreationConfiguration creationConfig) {
        // Each call builds a fresh dialog with its own settings object, filled through its
        // loadSettingsFrom.
        return new GetTotalRequestsNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // Empty keeps the port layout fixed.
        return Optional.empty();
    }

}
