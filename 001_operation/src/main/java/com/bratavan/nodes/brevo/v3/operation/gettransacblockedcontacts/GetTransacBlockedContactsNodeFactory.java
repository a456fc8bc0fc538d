/*
 * Sets up a node with fixed ports: one configuration port in, and a data table plus a
 * configuration port out. The node has a configuration dialog but no views.
 */
package com.bratavan.nodes.brevo.v3.operation.gettransacblockedcontacts;

import com.bratavan.nodes.brevo.v3.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class GetTransacBlockedContactsNodeFactory extends ConfigurableNodeFactory<GetTransacBlockedContactsNodeModel> {

    @Override
    public GetTransacBlockedContactsNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {

        // The single input carries the configuration spec that the model reads its server URL and
        // interceptors from.
        var inPorts = new PortType[] { ConfigPortObject.TYPE };

        // The output order, table first and configuration second, must match the arrays that the
        // model's execute and configure return.
        var outPorts = new PortType[] { BufferedDataTable.TYPE, ConfigPortObject.TYPE };

        return new GetTransacBlockedContactsNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {

        return 0;
    }

    @Override
    public NodeView<GetTransacBlockedContactsNodeModel> createNodeView(final int viewIndex, final GetTransacBlockedContactsNodeModel nodeModel) {

        // With getNrNodeViews returning 0, this method is not expected to be reached, and it
        // throws if it is.
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {

        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(final NodeCreationConfiguration creationConfig) {

        return new GetTransacBlockedContactsNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {

        // Returning empty means the user cannot add or remove ports, so the arrays above are the
        // only port layout.
        return Optional.empty();
    }
}
