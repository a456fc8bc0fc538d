/*
 * Registers the node with KNIME: a model with one configuration input port and two outputs, a data
 * table and the configuration passed on. It also supplies the options dialog and no views. The
 * port layout is fixed, because no ports configuration builder is supplied.
 */
package com.bratavan.nodes.brevo.v3.operation.getsharedtemplateurl;

import com.bratavan.nodes.brevo.v3.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class GetSharedTemplateUrlNodeFactory extends ConfigurableNodeFactory<GetSharedTemplateUrlNodeModel> {

    @Override
    public GetSharedTemplateUrlNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {

        // The output order matches what the model returns: the response table first, then the
        // forwarded configuration.
        PortType[] inPorts = new PortType[]{ConfigPortObject.TYPE};
        PortType[] outPorts = new PortType[]{BufferedDataTable.TYPE, ConfigPortObject.TYPE};
        return new GetSharedTemplateUrlNodeModel(inPorts, outPorts);
    }

    @Override
    protected int getNrNodeViews() {
        // With zero views the framework has no view index to request, which is why createNodeView
        // only throws.
        return 0;
    }

    @Override
    public NodeView<GetSharedTemplateUrlNodeModel> createNodeView(int viewIndex,
        GetSharedTemplateUrlNodeModel nodeModel) {
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasDialog() {
        return true;
    }

    @Override
    protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {

        return new GetSharedTemplateUrlNodeDialog();
    }

	@Override
	protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
		return Optional.empty();
	}

}
