/*
 * Defines a node that sends a GET request to the /jobstories.json path and returns the response as
 * a table. One static node definition holds the name, descriptions, ports and model hooks, and the
 * constructor hands it to the framework. The model uses GetJobStoriesNodeParameters for its
 * settings, delegates configure to HttpRequestNodeModel, and runs the execute step that
 * HttpRequestNodeModel.buildExecute builds from the method and path.
 */
package com.bratavan.nodes.hackernews.v0.operation.getjobstories;

import com.bratavan.nodes.hackernews.v0.HttpRequestNodeModel;
import com.bratavan.nodes.hackernews.v0.port.ConfigPortObject;

import org.knime.core.node.BufferedDataTable;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public class GetJobStoriesNodeFactory extends DefaultNodeFactory {
	
	/**
	 * Built once when the class is initialised and shared by every factory instance, so all nodes
	 * of this type get the same ports, texts and model hooks.
	 */
	private static final DefaultNode NODE = DefaultNode
		    .create()
		    .name("Get Job Stories")
		    .icon("../../node.png")
		    .shortDescription("Get job stories.")
		    .fullDescription("""
			\t\t\tThis node returns up to 200 Job stories. Use the given identifier to
			fetch item details via the “Get Item” node.
			""")
		    .sinceVersion(5, 7, 0)
		    .dynamicPorts(port -> {
		        // The result port is fixed to the data table type, so the node always has this
		        // table output.
		        port.addOutputPortGroup("table", p -> p
		                .name("Result")
		                .description("Result of the request depending on the selected <b>Result Format</b>.")
		                .fixed(BufferedDataTable.TYPE)
		        );
		        // The configuration pair is optional and accepts only ConfigPortObject, so a
		        // configuration can pass through and several request nodes can be chained.
		        port.addInputAndOutputPortGroup("configuration", p -> p
		                 .inputName("Configuration Input")
		                 .inputDescription("Result of the request depending on the selected <b>Result Format</b>.")
		                 .outputName("Configuration Output")
		                 .outputDescription("Configuration data (this is the same as the input port; "
		                		            + "it is provided as passthrough for sequentially chaining nodes "
		                		            + "to declutter your workflow connections).")
		                .optional().supportedTypes(ConfigPortObject.TYPE)
		        );
		    })
		    .model(model -> model
		            .parametersClass(GetJobStoriesNodeParameters.class)
		            .configure(HttpRequestNodeModel::configure)
		            .execute(HttpRequestNodeModel.buildExecute("GET", "/jobstories.json"))
		    )
		    .nodeType(NodeType.Other)
		    .keywords("getJobStories", "GET /jobstories.json");
	/**
	 * Passes the shared definition to the DefaultNodeFactory superclass; the factory keeps no
	 * state of its own.
	 */
	public GetJobStoriesNodeFactory() {super(NODE);}
}
