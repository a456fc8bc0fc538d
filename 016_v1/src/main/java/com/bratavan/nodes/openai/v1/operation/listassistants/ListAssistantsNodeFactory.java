/*
 * Declares the List Assistants node as a static DefaultNode, which the no-argument constructor
 * passes to DefaultNodeFactory. It has the same port layout as the Invite User node and reads its
 * settings from ListAssistantsNodeParameters. Configure and execute are delegated to
 * HttpRequestNodeModel with a GET on /assistants. The query parameters and the beta header come
 * from the parameters class.
 */
package com.bratavan.nodes.openai.v1.operation.listassistants;

import com.bratavan.nodes.openai.v1.HttpRequestNodeModel;
import com.bratavan.nodes.openai.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public class ListAssistantsNodeFactory extends DefaultNodeFactory {

	private static final DefaultNode NODE = DefaultNode.create() //
			.name("List Assistants") //
			.icon("../../node.png") //
			.shortDescription("List assistants") //
			.fullDescription("Returns a list of assistants.\n") //
			.ports(ports -> ports //
					.addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE) //
					.addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.") //
					.addOutputPort("Configuration Output",
							"Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
							ConfigPortObject.TYPE)) //
			.model(model -> model //
					.parametersClass(ListAssistantsNodeParameters.class) //
					.configure(HttpRequestNodeModel::configure) //
					.execute(HttpRequestNodeModel.buildExecute("GET", "/assistants"))) //
			.nodeType(NodeFactory.NodeType.Other) //
			.keywords("listAssistants", "GET /assistants") //
			;

	/**
	 * Shares the single static NODE and keeps no state of its own.
	 */
	public ListAssistantsNodeFactory() {
		super(NODE);
	}

}
