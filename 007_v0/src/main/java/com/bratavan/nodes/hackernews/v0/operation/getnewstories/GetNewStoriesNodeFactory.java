/*
 * Defines the node that sends a GET request to /newstories.json and emits the response as a result
 * table. A static definition, built once, declares the texts, a fixed table output and an optional
 * configuration pass-through. The constructor registers that definition. The model takes its
 * settings from GetNewStoriesNodeParameters, delegates configure to HttpRequestNodeModel, and
 * executes the step that buildExecute builds for this method and path.
 */
package com.bratavan.nodes.hackernews.v0.operation.getnewstories;

import com.bratavan.nodes.hackernews.v0.HttpRequestNodeModel;
import com.bratavan.nodes.hackernews.v0.port.ConfigPortObject;

import org.knime.core.node.BufferedDataTable;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public class GetNewStoriesNodeFactory extends DefaultNodeFactory {
	
	/**
	 * Built once at class initialisation and shared by every instance of this factory.
	 */
	private static final DefaultNode NODE = DefaultNode
		    .create()
		    .name("Get New Stories")
		    .icon("../../node.png")
		    .shortDescription("Get new stories from Hacker News.")
		    .fullDescription("""
			\t\t\tThis node returns up to 500 new stories. Use the given identifier to
			fetch item details via the “Get Item” node.
			""")
		    .sinceVersion(5, 7, 0)
		    .dynamicPorts(port -> {
		        // The table output has a fixed type, so it is always present.
		        port.addOutputPortGroup("table", p -> p
		                .name("Result")
		                .description("Result of the request depending on the selected <b>Result Format</b>.")
		                .fixed(BufferedDataTable.TYPE)
		        );
		        // Optional and limited to ConfigPortObject, so the configuration can arrive and
		        // leave unchanged, letting request nodes be chained.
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
		            .parametersClass(GetNewStoriesNodeParameters.class)
		            .configure(HttpRequestNodeModel::configure)
		            .execute(HttpRequestNodeModel.buildExecute("GET", "/newstories.json"))
		    )
		    .nodeType(NodeType.Other)
		    .keywords("getNewStories", "GET /newstories.json");
	/**
	 * Passes the shared definition to DefaultNodeFactory; the factory keeps no state of its own.
	 */
	public GetNewStoriesNodeFactory() {super(NODE);}
}
