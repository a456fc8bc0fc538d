/*
 * Supplies the KNIME framework with this node's model and dialog. The model is always created with
 * one configuration input port and two outputs: a data table, followed by the same configuration
 * port type so the configuration can be passed to later nodes. No views are offered, and no port
 * configuration builder is returned, so the port layout is fixed.
 */
package com.bratavan.nodes.spotify.v1.operation.getseveralaudiofeatures;

import com.bratavan.nodes.spotify.v1.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for the "GetSeveralAudioFeatures" Node.
 * 
 */
public class GetSeveralAudioFeaturesNodeFactory
        extends ConfigurableNodeFactory<GetSeveralAudioFeaturesNodeModel> {

    /**
     * {@inheritDoc}
     */
    @Override
    public GetSeveralAudioFeaturesNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
        // The spec of this configuration input supplies the server URL and the request
        // interceptors that the model uses.
        PortType[] inPorts = new PortType[] { ConfigPortObject.TYPE };
        PortType[] outPorts = new PortType[] { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
        return new GetSeveralAudioFeaturesNodeModel(inPorts, outPorts);
       
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getNrNodeViews() {
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public NodeView<GetSeveralAudioFeaturesNodeModel> createNodeView(final int viewIndex,
            final GetSeveralAudioFeaturesNodeModel nodeModel) {
        // Zero views are declared, so there is no valid view index and any call here throws
        // UnsupportedOperationException.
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
        return new GetSeveralAudioFeaturesNodeDialog();
    }

    @Override
    protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
        // An empty Optional means the framework uses only the fixed ports chosen in
        // createNodeModel.
        return Optional.empty();
    }
}
