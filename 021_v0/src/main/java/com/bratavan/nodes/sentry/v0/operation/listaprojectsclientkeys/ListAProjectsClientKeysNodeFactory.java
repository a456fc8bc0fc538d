/*
 * Wires the node together: it builds the model with a fixed port layout, supplies the options
 * dialog and offers no views.
 */
package com.bratavan.nodes.sentry.v0.operation.listaprojectsclientkeys;

import com.bratavan.nodes.sentry.v0.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the "ListAProjectsClientKeys" Node.
 * List client keys bound to a project.
 *
 * This node factory creates the model to implement the logic and the dialog
 * for the configuration.
 *
 **/
public class ListAProjectsClientKeysNodeFactory extends ConfigurableNodeFactory<ListAProjectsClientKeysNodeModel> {

    /**
     * {@inheritDoc}
     **/
    @Override
    public ListAProjectsClientKeysNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
        // One configuration input, whose spec supplies the server URL and the request
        // interceptors.
        final PortType[] inPorts = new PortType[]{
            ConfigPortObject.TYPE
        };
        // The response table comes first; the input configuration is passed on unchanged as the
        // second output so that later request nodes can reuse it.
        final PortType[] outPorts = new PortType[]{
            BufferedDataTable.TYPE,
            ConfigPortObject.TYPE
        };
        return new ListAProjectsClientKeysNodeModel(inPorts, outPorts);
    }

    /**
     * {@inheritDoc}
     **/
    @Override
    protected int getNrNodeViews() {
        return 0;
    }

    /**
     * {@inheritDoc}
     **/
    @Override
    public NodeView<ListAProjectsClientKeysNodeModel> createNodeView(final int viewIndex,
            final ListAProjectsClientKeysNodeModel nodeModel) {
        // Not reached in normal use, because getNrNodeViews reports zero views.
        throw new UnsupportedOperationException();
    }

    /**
     * {@inheritDoc}
     **/
    @Override
    protected boolean hasDialog() {
        return true;
    }

    /**
     * {@inheritDoc}
     **/
    @Override
    protected NodeDialogPane createNodeDialogPane(final NodeCreationConfiguration creationConfig) {
        return new ListAProjectsClientKeysNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // Empty, so the user cannot change the port layout, and createNodeModel builds the same
        // ports whatever creationConfig holds.
        return Optional.empty();
    }
}
