/*
 * Declares the KNIME node that runs the modify-fields request against the
 * /api/v1/form/modify-fields route. Its dialog settings come from ModifyFieldsNodeParameters.
 * Configure and execute are handed to the shared HttpRequestNodeModel, so this node adds no
 * behaviour of its own. The description is built once into a static DefaultNode that every factory
 * instance reuses.
 */
package com.bratavan.nodes.stirlingpdf.v1.operation.modifyfields;

import com.bratavan.nodes.stirlingpdf.v1.HttpRequestNodeModel;
import com.bratavan.nodes.stirlingpdf.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class ModifyFieldsNodeFactory extends DefaultNodeFactory {

	/**
	 * Ports are a config input, a result table and a config output that passes the input through
	 * for chaining. The keywords hold the operation id and the HTTP route that the parameters
	 * class sends to.
	 */
	private static final DefaultNode NODE = DefaultNode.create()
			.name("Modify Fields")
			.icon("../../node.png")
			.shortDescription("Modify existing form fields")
			.fullDescription("Updates existing fields in the provided PDF and returns the updated file\n")
			.sinceVersion(5, 7, 0)
			.ports(ports -> ports
					.addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
					.addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
					.addOutputPort("Configuration Output",
							"Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
							ConfigPortObject.TYPE))
			.model(model -> model
					.parametersClass(ModifyFieldsNodeParameters.class)
					.configure(HttpRequestNodeModel::configure)
					.execute(HttpRequestNodeModel::execute))
			.nodeType(NodeFactory.NodeType.Other)
			.keywords(new String[]{"modifyFields", "POST /api/v1/form/modify-fields"});

	/**
	 * Every instance passes the same prebuilt static NODE to the superclass.
	 */
	public ModifyFieldsNodeFactory() {
		super(NODE);
	}
}
