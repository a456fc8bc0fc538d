/*
 * Registers a KNIME node that issues POST /threads with the JSON body and OpenAI-Beta header held
 * by CreateThreadNodeParameters. It takes a configuration port, writes a result table, and exposes
 * the configuration on a second output for chaining. HttpRequestNodeModel performs configure and
 * execute, so the factory fixes only the ports, the parameters class and the method and path.
 */
package com.bratavan.nodes.openai.v1.operation.createthread;

import com.bratavan.nodes.openai.v1.HttpRequestNodeModel;
import com.bratavan.nodes.openai.v1.port.ConfigPortObject;

import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public class CreateThreadNodeFactory extends DefaultNodeFactory {

	/**
	 * Created once statically; each factory instance passes this same definition to its superclass
	 * in the constructor.
	 */
	private static final DefaultNode NODE = DefaultNode.create() //
			.name("Create Thread") //
			.icon("../../node.png") //
			.shortDescription("Create thread") //
			.fullDescription("Create a thread.\n") //
			.ports(ports -> ports //
					.addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE) //
					.addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.") //
					.addOutputPort("Configuration Output", //
							"Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", //
							ConfigPortObject.TYPE) //
					) //
			.model(model -> model //
					.parametersClass(CreateThreadNodeParameters.class) //
					.configure(HttpRequestNodeModel::configure) //
					.execute(HttpRequestNodeModel.buildExecute("POST", "/threads")) //
					) //
			.nodeType(NodeType.Other) //
			.keywords("createThread", "POST /threads");

	/** Constructor used by KNIME. */
	public CreateThreadNodeFactory() {
		super(NODE);
	}
}
