/*
 * Registers the lookup node with one config-port input, plus a table output and a config-port
 * output. It also gives the node its options dialog and no views.
 */
package com.bratavan.nodes.crunchbase.v4.operation.lookupcategorygroupssinglecard;

import com.bratavan.nodes.crunchbase.v4.port.ConfigPortObject;

import java.util.Optional;

import org.knime.core.node.BufferedDataTable;
import org.knime.core.node.ConfigurableNodeFactory;
import org.knime.core.node.NodeDialogPane;
import org.knime.core.node.NodeView;
import org.knime.core.node.context.NodeCreationConfiguration;
import org.knime.core.node.port.PortType;

/**
 * <code>NodeFactory</code> for operation Lookup (single)
 */
public class LookupCategoryGroupsSingleCardNodeFactory 
		extends ConfigurableNodeFactory<LookupCategoryGroupsSingleCardNodeModel> {

	@Override
	public LookupCategoryGroupsSingleCardNodeModel createNodeModel(NodeCreationConfiguration creationConfig) {
		
		// The port arrays are built here and passed to the model, so the ports are defined in this
		// class only.
		final PortType[] inPorts = {
			ConfigPortObject.TYPE
		};
		
		final PortType[] outPorts = {			
			BufferedDataTable.TYPE,
			ConfigPortObject.TYPE
		};
		
		return new LookupCategoryGroupsSingleCardNodeModel(inPorts, outPorts);
	}

	@Override
	protected int getNrNodeViews() {
		// Zero views, so createNodeView is not expected to be called.
		return 0;
	}

	@SuppressWarnings("unchecked")
	@Override
	public NodeView<LookupCategoryGroupsSingleCardNodeModel> createNodeView(int viewIndex, 
			LookupCategoryGroupsSingleCardNodeModel nodeModel) {
		// Throws because the node declares no views.
		throw new UnsupportedOperationException();
	}

	@Override
	protected boolean hasDialog() {
		return true;
	}

	@Override
	protected NodeDialogPane createNodeDialogPane(NodeCreationConfiguration creationConfig) {
		return new LookupCategoryGroupsSingleCardNodeDialog();
	}

	@Override
	protected Optional<PortsConfigurationBuilder> createPortsConfigBuilder() {
		// An empty builder means the ports cannot be changed by the user.
		return Optional.empty();
	}
}
