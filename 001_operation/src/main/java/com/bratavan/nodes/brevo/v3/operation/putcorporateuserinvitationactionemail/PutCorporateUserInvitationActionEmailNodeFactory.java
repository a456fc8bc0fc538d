/*
 * Wires the node together: it creates the model with one config input port and two outputs, a data
 * table followed by a config port. It also supplies the options dialog, declares zero views and
 * provides no configurable port layout.
 */
package com.bratavan.nodes.brevo.v3.operation.putcorporateuserinvitationactionemail;

import com.bratavan.nodes.brevo.v3.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class PutCorporateUserInvitationActionEmailNodeFactory
        extends ConfigurableNodeFactory<PutCorporateUserInvitationActionEmailNodeModel> {

    @Override
    public PutCorporateUserInvitationActionEmailNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
        final PortType[] inPorts = new PortType[] { ConfigPortObject.TYPE };
        // The order matters: the model returns the response table at index 0 and the incoming
        // config object at index 1.
        final PortType[] outPorts = new PortType[] { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
        return new PutCorporateUserInvitationActionEmailNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        return 0;
    }

    @Override
    public NodeView<PutCorporateUserInvitationActionEmailNodeModel> createNodeView(final int viewIndex,
            final PutCorporateUserInvitationActionEmailNodeModel nodeModel) {
        // getNrNodeViews returns 0, so any request for a view is rejected here.
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(final NodeCreationConfiguration creationConfig) {
        return new PutCorporateUserInvitationActionEmailNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // An empty builder keeps the port layout fixed to the arrays built in createNodeModel.
        return Optional.empty();
    }
}
