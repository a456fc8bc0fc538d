package com.bratavan.nodes.openai.v1.operation.getrunstep;

import com.bratavan.nodes.openai.v1.HttpRequestNodeModel;
import com.bratavan.nodes.openai.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * GetRunStepNodeFactory class
 * ===============
 * 
 * 
 * This class configures a KNIME node that performs a GET request to the OpenAI API's 
 * "GET /threads/{thread_id}/runs/{run_id}/steps/{step_id}" endpoint.
 * 
 * 
 * Key Elements of this Factory
 * -------------------
 *  - NODE: A DefaultNode instance representing the node and defining its settings.
 *  - DefaultNodeFactory: The base factory class for creating node instances in KNIME.
 *  - GetRunStepNodeParameters: The parameters class holding the settings of the GET request.
 *
 * 
 */
public class GetRunStepNodeFactory extends DefaultNodeFactory {

	/**
	 * The URL template given to buildExecute holds the thread_id, run_id and step_id placeholders.
	 * They are filled by name from GetRunStepNodeParameters.getPathParams, so renaming either side
	 * breaks the request path. The keywords repeat the operation name and the endpoint so the node
	 * can be found by either.
	 */
	private static final DefaultNode NODE = DefaultNode.create() 

			.name("Get Run Step") 

			.icon("../../node.png")

			.shortDescription("Retrieve run step") 

			.fullDescription("""
					Retrieves a run step.
					""")

			.ports(portFactory -> portFactory

					.addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)

					.addOutputTable("Result",
							"Result of the request depending on the selected <b>Result Format</b>.")

					.addOutputPort("Configuration Output", """
							Configuration data (this is the same as the input port; it is provided as \
							passthrough for sequentially chaining nodes to declutter your workflow \
							connections).""",
							ConfigPortObject.TYPE)

					)

			.model(modelConfigurer -> modelConfigurer 

					.parametersClass(GetRunStepNodeParameters.class) 

					.configure(HttpRequestNodeModel::configure)

					.execute(HttpRequestNodeModel.buildExecute("GET", "/threads/{thread_id}/runs/{run_id}/steps/{step_id}"))

					)

			.nodeType(NodeFactory.NodeType.Other)

			.keywords(new String[] { 
					"getRunStep",
					"GET /threads/{thread_id}/runs/{run_id}/steps/{step_id}"
			})

			;

	/**
	 * Constructor for the GetRunStepNodeFactory.
	 * 
	 * This constructor initializes the factory by passing the NODE instance to 
	 * its super class, which sets up the necessary configurations for the node.
	 */
	public GetRunStepNodeFactory() { 
		// The node definition is built once per class and shared by every factory instance.
		super(NODE); 
	}

}
