/*
 * Registers the node with KNIME. It supplies a model with one config input port and two outputs,
 * the response table and the passed-through config, plus one options dialog and no views. Because
 * createPortsConfigBuilder returns empty, the port layout is fixed and creationConfig is not used
 * to vary it.
 */
package com.bratavan.nodes.sentry.v0.operation.listanorganizationsteams;

import com.bratavan.nodes.sentry.v0.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class ListAnOrganizationsTeamsNodeFactory extends
        ConfigurableNodeFactory<ListAnOrganizationsTeamsNodeModel> {

    @Override
    public ListAnOrganizationsTeamsNodeModel createNodeModel(
            NodeCreationConfiguration creationConfig) {
        // The positions here must match the model, which returns the table at index 0 and the
        // incoming config object at index 1.
        PortType[] inPorts = new PortType[] {ConfigPortObject.TYPE};
        PortType[] outPorts = new PortType[] {BufferedDataTable.TYPE, ConfigPortObject.TYPE};

        return new ListAnOrganizationsTeamsNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        return 0;
    }

    @Override
    @SuppressWarnings("unchecked")
    public NodeView<ListAnOrganizationsTeamsNodeModel> createNodeView(int viewIndex,
            ListAnOrganizationsTeamsNodeModel nodeModel) {
        // getNrNodeViews returns 0, so there is no valid view index to serve.
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
        return new ListAnOrganizationsTeamsNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        return Optional.empty();
    }
}
