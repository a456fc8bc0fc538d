/*
 * Registers the node with a fixed port layout: one config-port input, plus a table output followed
 * by a config-port output. It also supplies the settings dialog and declares that there are no
 * views. Ports are fixed in createNodeModel, and the ports configuration builder is left empty.
 */
package com.bratavan.nodes.brevo.v3.operation.createupdateproduct;

import com.bratavan.nodes.brevo.v3.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the "CreateUpdateProduct" Node.
 */
public class CreateUpdateProductNodeFactory 
        extends ConfigurableNodeFactory<CreateUpdateProductNodeModel> {

    /**
     * {@inheritDoc}
     */
    @Override
    public CreateUpdateProductNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
        // The single input carries the connection configuration that the model reads its server
        // URL and interceptors from.
        PortType[] inPorts = new PortType[]{
            ConfigPortObject.TYPE
        };
        // Order matters: execute returns the response table first and the incoming config object
        // second.
        PortType[] outPorts = new PortType[]{
            BufferedDataTable.TYPE,
            ConfigPortObject.TYPE
        };
        return new CreateUpdateProductNodeModel(inPorts, outPorts);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getNrNodeViews() {
        // With zero views declared, createNodeView is not expected to be called, which is why it
        // simply throws.
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public NodeView<CreateUpdateProductNodeModel> createNodeView(final int viewIndex, final CreateUpdateProductNodeModel nodeModel) {
        throw new UnsupportedOperationException();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean hasDialog() {
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected NodeDialogPane createNodeDialogPane(final NodeCreationConfiguration creationConfig) {
        return new CreateUpdateProductNodeDialog();
    }

	@Override
	protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
		// Empty means users cannot add or remove ports.
		return Optional.empty();
	}
}
