/*
 * Registers the WhatsApp-templates node with a fixed port layout. It has one config input, plus a
 * table output and a config pass-through output. It has no views, and its dialog is
 * GetWhatsAppTemplatesNodeDialog. Because createPortsConfigBuilder returns empty, users cannot add
 * or remove ports.
 */
package com.bratavan.nodes.brevo.v3.operation.getwhatsapptemplates;

import com.bratavan.nodes.brevo.v3.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class GetWhatsAppTemplatesNodeFactory extends ConfigurableNodeFactory<GetWhatsAppTemplatesNodeModel> {

    @Override
    public GetWhatsAppTemplatesNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
        // Port order must match the model's execute and configure: index 0 of the outputs is the
        // response table, and index 1 is the unchanged input config.
        final PortType[] inPorts = new PortType[]{ConfigPortObject.TYPE};
        final PortType[] outPorts = new PortType[]{BufferedDataTable.TYPE, ConfigPortObject.TYPE};
        return new GetWhatsAppTemplatesNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        return 0;
    }

    @Override
    public NodeView<GetWhatsAppTemplatesNodeModel> createNodeView(final int viewIndex, final GetWhatsAppTemplatesNodeModel nodeModel) {
        // The framework never calls this, since getNrNodeViews reports zero views.
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(final NodeCreationConfiguration creationConfig) {
        return new GetWhatsAppTemplatesNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // No ports builder means the creation configuration carries no port choices, and the port
        // arrays above are always used.
        return Optional.empty();
    }
}
