/*
 * Registers a KNIME node that issues POST /audio/speech with the JSON body held by
 * CreateSpeechNodeParameters. It takes a configuration port and writes a result table. It also
 * offers the configuration on a second output so later nodes can be chained. HttpRequestNodeModel
 * performs configure and execute, so the factory only binds the ports, the parameters class and
 * the method and path.
 */
package com.bratavan.nodes.openai.v1.operation.createspeech;

import com.bratavan.nodes.openai.v1.HttpRequestNodeModel;
import com.bratavan.nodes.openai.v1.port.ConfigPortObject;

import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public class CreateSpeechNodeFactory extends DefaultNodeFactory {

	/**
	 * Built once when the class loads; every factory instance hands this same definition to
	 * DefaultNodeFactory through the constructor.
	 */
	private static final DefaultNode NODE = DefaultNode.create() //
			.name("Create Speech") //
			.icon("../../node.png") //
			.shortDescription("Create speech") //
			.fullDescription("Generates audio from the input text.\n") //
			.ports(ports -> ports //
					.addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE) //
					.addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.") //
					.addOutputPort("Configuration Output", //
							"Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", //
							ConfigPortObject.TYPE) //
					) //
			.model(model -> model //
					.parametersClass(CreateSpeechNodeParameters.class) //
					.configure(HttpRequestNodeModel::configure) //
					.execute(HttpRequestNodeModel.buildExecute("POST", "/audio/speech")) //
					) //
			.nodeType(NodeType.Other) //
			.keywords("createSpeech", "POST /audio/speech");

	/** Constructor used by KNIME. */
	public CreateSpeechNodeFactory() {
		super(NODE);
	}
}
