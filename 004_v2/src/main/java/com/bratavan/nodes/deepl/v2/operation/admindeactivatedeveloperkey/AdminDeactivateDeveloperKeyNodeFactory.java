/*
 * Registers the node that deactivates a developer key. One static node definition wires a
 * configuration input port, a result table and a configuration passthrough output to the shared
 * HTTP request model. The model's configure and execute steps take their settings from the
 * parameters class named here.
 */
package com.bratavan.nodes.deepl.v2.operation.admindeactivatedeveloperkey;

import com.bratavan.nodes.deepl.v2.HttpRequestNodeModel;
import com.bratavan.nodes.deepl.v2.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

@SuppressWarnings({ "restriction" })
public final class AdminDeactivateDeveloperKeyNodeFactory extends DefaultNodeFactory {

	// Built once when the class loads and shared by every factory instance. The keywords carry
	// both the operation id and the HTTP method with its path, so a search on either one finds the
	// node.
	private static final DefaultNode NODE = DefaultNode.create()
		.name("Admin Deactivate Developer Key")
		.icon("../../node.png")
		.shortDescription("Deactivate a developer key as an admin")
		.fullDescription("\n")
		.sinceVersion(5, 9, 0)
		.ports(ports -> ports
			.addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
			.addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
			.addOutputPort("Configuration Output",
				"Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
				ConfigPortObject.TYPE))
		.model(model -> model
			.parametersClass(AdminDeactivateDeveloperKeyNodeParameters.class)
			.configure(HttpRequestNodeModel::configure)
			.execute(HttpRequestNodeModel::execute))
		.nodeType(NodeFactory.NodeType.Other)
		.keywords(new String[]{"adminDeactivateDeveloperKey", "PUT /v2/admin/developer-keys/deactivate"});

	public AdminDeactivateDeveloperKeyNodeFactory() {
		super(NODE);
	}
}
