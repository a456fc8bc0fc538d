/*
 * Builds the GetChildDomains node with one configuration input port and two outputs: the response
 * table and the unchanged configuration. It supplies the options dialog and declares no views. The
 * port layout is fixed, with no ports that users can add or remove.
 */
package com.bratavan.nodes.brevo.v3.operation.getchilddomains;

import com.bratavan.nodes.brevo.v3.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the "GetChildDomains" node.
 *
 */
public class GetChildDomainsNodeFactory extends ConfigurableNodeFactory<GetChildDomainsNodeModel> {

    /**
     * {@inheritDoc}
     */
    @Override
    public GetChildDomainsNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
        // The single configuration input supplies the server URL and the interceptors that the
        // model reads during execute.
        final PortType[] inPorts = new PortType[] { ConfigPortObject.TYPE };
        // The second output carries the input configuration onward so that later request nodes can
        // reuse it.
        final PortType[] outPorts = new PortType[] { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
        return new GetChildDomainsNodeModel(inPorts, outPorts);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getNrNodeViews() {
        // With zero views, createNodeView is never meant to be reached, so it simply throws.
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public NodeView<GetChildDomainsNodeModel> createNodeView(final int viewIndex, final GetChildDomainsNodeModel nodeModel) {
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
        return new GetChildDomainsNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // Returning empty means the node does not offer a dynamic port configuration.
        return Optional.empty();
    }
}
