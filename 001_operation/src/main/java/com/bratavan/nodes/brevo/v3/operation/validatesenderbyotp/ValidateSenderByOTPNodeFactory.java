/*
 * Creates the sender validation node with a fixed port layout: one config port in, and a result
 * table plus the config port out, together with the options dialog and no views.
 */
package com.bratavan.nodes.brevo.v3.operation.validatesenderbyotp;

import com.bratavan.nodes.brevo.v3.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class ValidateSenderByOTPNodeFactory
        extends ConfigurableNodeFactory<ValidateSenderByOTPNodeModel> {

    @Override
    public ValidateSenderByOTPNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
        // Order matters: the model puts the response table at output 0 and forwards the input
        // config object at output 1.
        final PortType[] inPorts = new PortType[] {ConfigPortObject.TYPE};
        final PortType[] outPorts = new PortType[] {BufferedDataTable.TYPE, ConfigPortObject.TYPE};
        return new ValidateSenderByOTPNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        return 0;
    }

    @Override
    public NodeView<ValidateSenderByOTPNodeModel> createNodeView(int viewIndex,
            ValidateSenderByOTPNodeModel nodeModel) {
        // Not reached in normal use, because getNrNodeViews reports zero views.
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
        return new ValidateSenderByOTPNodeDialog();
    }

    @Override
    protected Optional<ConfigurableNodeFactory.PortsConfigurationBuilder> createPortsConfigBuilder() {
        // Empty means users cannot add or remove ports, so the arrays above are the only layout.
        return Optional.empty();
    }

}
