/*
 * Registers the node: one configuration-port input, plus two outputs, a data table and the
 * configuration port passed on. It has a dialog, no views and a fixed port layout.
 */
package com.bratavan.nodes.brevo.v3.operation.getchildaccountcreationstatus;

import com.bratavan.nodes.brevo.v3.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class GetChildAccountCreationStatusNodeFactory extends ConfigurableNodeFactory<GetChildAccountCreationStatusNodeModel> {

    @Override
    public GetChildAccountCreationStatusNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
        // The single input carries the connection configuration that the model reads its server
        // URL and interceptors from.
        PortType[] inPorts = new PortType[]{ConfigPortObject.TYPE};
        // Order matters: index 0 is the response table and index 1 the forwarded configuration,
        // matching the arrays the model returns.
        PortType[] outPorts = new PortType[]{
                BufferedDataTable.TYPE,
                ConfigPortObject.TYPE,
        };
        return new GetChildAccountCreationStatusNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
		return 0;
	}

    @Override
    public NodeView<GetChildAccountCreationStatusNodeModel> createNodeView(int viewIndex, GetChildAccountCreationStatusNodeModel nodeModel) {
        // Never reached in normal use, because getNrNodeViews reports zero views.
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
        return new GetChildAccountCreationStatusNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // An empty builder means users cannot add or remove ports.
        return Optional.empty();
    }
}
