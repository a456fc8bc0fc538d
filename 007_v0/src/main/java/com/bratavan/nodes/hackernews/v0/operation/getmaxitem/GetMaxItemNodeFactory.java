/*
 * Defines the node that sends a GET request to the /maxitem.json path and puts the reply into a
 * result table. A single static definition carries the node's texts, its ports and its model
 * hooks, and the public constructor passes it to the superclass. Settings come from
 * GetMaxItemNodeParameters, configure is delegated to HttpRequestNodeModel, and execution uses the
 * step that buildExecute makes from the method and path.
 */
package com.bratavan.nodes.hackernews.v0.operation.getmaxitem;

import com.bratavan.nodes.hackernews.v0.HttpRequestNodeModel;
import com.bratavan.nodes.hackernews.v0.port.ConfigPortObject;

import org.knime.core.node.BufferedDataTable;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public class GetMaxItemNodeFactory extends DefaultNodeFactory {
	/**
	 * Created once at class initialisation; every factory instance reuses this object and does not
	 * rebuild it.
	 */
	private static final DefaultNode NODE = DefaultNode
		    .create()
		    .name("Get Max Item")
		    .icon("../../node.png")
		    .shortDescription("Get the current largest item identifier from Hacker News.")
		    .fullDescription("""
			\t\t\tThis node returns the current largest item identifier from Hacker News. You
			can walk backwards from here to discover all items as they are numbered
			sequentially.
			""")
		    .sinceVersion(5, 7, 0)
		    .dynamicPorts(port -> {
		        // Fixed to the data table type, so the result output always exists and cannot be
		        // switched to another port type.
		        port.addOutputPortGroup("table", p -> p
		                .name("Result")
		                .description("Result of the request depending on the selected <b>Result Format</b>.")
		                .fixed(BufferedDataTable.TYPE)
		        );
		        // Optional input and output of type ConfigPortObject only. This lets a
		        // configuration enter and leave unchanged, so nodes can be linked one after
		        // another.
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
		            .parametersClass(GetMaxItemNodeParameters.class)
		            .configure(HttpRequestNodeModel::configure)
		            .execute(HttpRequestNodeModel.buildExecute("GET", "/maxitem.json"))
		    )
		    .nodeType(NodeType.Other)
		    .keywords("getMaxItem", "GET /maxitem.json");
	/**
	 * Hands the shared definition to DefaultNodeFactory; nothing else is set up per instance.
	 */
	public GetMaxItemNodeFactory() {super(NODE);}
}
