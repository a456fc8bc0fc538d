/*
 * Defines a KNIME node that takes configuration data on one input port and sends a GET request for
 * an abstract by PUI. It emits the result as a table and passes the configuration on unchanged
 * through a second output port. Configuration and execution are handed to the shared
 * HttpRequestNodeModel handlers, and AbstractByPuiNodeParameters supplies the settings and the
 * request description.
 */
package com.bratavan.nodes.library.scopus.operation.abstractbypui;

import com.bratavan.nodes.library.scopus.HttpRequestNodeModel;
import com.bratavan.nodes.library.scopus.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * Node factory for node that retrieves a specific abstract by PUI.
 */
public final class AbstractByPuiNodeFactory extends DefaultNodeFactory {

	/**
	 * Built once when the class loads, so every factory instance describes the same node; the
	 * model section ties AbstractByPuiNodeParameters to the generic HTTP handlers.
	 */
	private static final DefaultNode NODE //
			= DefaultNode.create() //
					.name("Abstract by Pui") //
					.icon("../../node.png") //
					.shortDescription("Retrieve abstract by PUI\n") //
					.fullDescription("Retrieve abstract by PUI\n") //
					.sinceVersion(5, 12, 0) //
					.ports(ports -> {
						ports.addInputPort("Configuration Input", //
								"Configuration data.", ConfigPortObject.TYPE);
						ports.addOutputTable("Result", //
								"Result of the request depending on the selected <b>Result Format</b>.");
						ports.addOutputPort("Configuration Output", //
								"Configuration data (this is the same as the input port; it is provided as passthrough for sequentially "
										+ "chaining nodes to declutter your workflow connections).", //
								ConfigPortObject.TYPE);
					}) //
					.model(model -> model //
							.parametersClass(AbstractByPuiNodeParameters.class) //
							.configure(HttpRequestNodeModel::configure) //
							.execute(HttpRequestNodeModel::execute)) //
					.nodeType(NodeFactory.NodeType.Other) //
					.keywords("abstractByPui", "GET /abstract/pui/{pui}");

	/** Constructs a new factory instance. */
	public AbstractByPuiNodeFactory() {
		// Hands the shared static definition to DefaultNodeFactory, which takes all node metadata
		// from it.
		super(NODE);
	}

}
