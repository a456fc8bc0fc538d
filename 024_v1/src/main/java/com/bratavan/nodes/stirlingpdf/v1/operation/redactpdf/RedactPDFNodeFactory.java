/*
 * Registers the redact node: it creates the model with one configuration input port and two
 * outputs, the response table and the configuration passed through. It also supplies the options
 * dialog and declares no views. createPortsConfigBuilder returns empty, so the node has no
 * user-configurable ports and always uses the fixed layout built in createNodeModel.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.redactpdf;

import com.bratavan.nodes.stirlingpdf.v1.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

public class RedactPDFNodeFactory extends ConfigurableNodeFactory<RedactPDFNodeModel> {

        @Override
        public RedactPDFNodeModel createNodeModel(final NodeCreationConfiguration creationConfig) {
                PortType[] inPorts = new PortType[] { ConfigPortObject.TYPE };
                // Output 0 holds the mapped server response; output 1 forwards the incoming
                // configuration so later nodes can chain from it.
                PortType[] outPorts = new PortType[] { BufferedDataTable.TYPE, ConfigPortObject.TYPE };
                return new RedactPDFNodeModel(inPorts, outPorts);
        }

	@Override
	protected int getNrNodeViews() {
		return 0;
	}

	@Override
	public NodeView<RedactPDFNodeModel> createNodeView(final int viewIndex, final RedactPDFNodeModel nodeModel) {
		// getNrNodeViews returns 0, so the framework has no view index to request here.
		throw new UnsupportedOperationException();
	}

	@Override
	protected boolean hasDialog() {
		return true;
	}

	@Override
	protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
		return new RedactPDFNodeDialog();
	}

	@Override
	protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
		return Optional.empty();
	}

}
