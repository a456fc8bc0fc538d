/*
 * Builds the Get by Query Id node's description once, as a static DefaultNode, and passes it to
 * the DefaultNodeFactory superclass. The node has a configuration port in, a result table out, and
 * a configuration port of the same type out for chaining. Its settings class is
 * GetByQueryIdNodeParameters, and the configure and execute steps are delegated to the shared
 * HttpRequestNodeModel methods.
 */
package com.bratavan.nodes.library.woslite.operation.getbyqueryid;

import com.bratavan.nodes.library.woslite.HttpRequestNodeModel;
import com.bratavan.nodes.library.woslite.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * {@link NodeFactory} of the Get by Query Id operation node.
 */
public final class GetByQueryIdNodeFactory extends DefaultNodeFactory {

	/**
	 * Built once when the class loads and shared by every factory instance, so each node created
	 * here has identical ports, keywords and model wiring.
	 */
	private static final DefaultNode NODE = DefaultNode.create()
			.name("Get by Query Id")
			.icon("../../node.png")
			.shortDescription(
					"Fetch record(s) by query identifier\n")
			.fullDescription(
					"This operation returns record(s) identified by a query identifier.\n"
				)
			.sinceVersion(5, 12, 0)
			.ports(ports ->
				ports
					.addInputPort( //
						"Configuration Input", //
						"Configuration data.",
						ConfigPortObject.TYPE //
					)
					.addOutputTable(
						"Result", //
						"Result of the request depending on the selected <b>Result Format</b>."
					)
					.addOutputPort( //
						"Configuration Output", //
						"Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
						ConfigPortObject.TYPE //
					)
			)
			.model(model ->
				model
					.parametersClass(GetByQueryIdNodeParameters.class)
					.configure(HttpRequestNodeModel::configure)
					.execute(HttpRequestNodeModel::execute)
			)
			.nodeType(NodeFactory.NodeType.Other)
			.keywords( //
				"getByQueryId", //
				"GET /query/{queryId}" //
			);

	/**
	 * Creates a new instance.
	 */
	public GetByQueryIdNodeFactory() {
		super(NODE);
	}

}
