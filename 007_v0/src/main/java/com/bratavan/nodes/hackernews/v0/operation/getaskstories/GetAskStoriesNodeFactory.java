/*
 * Defines the node that fetches the Ask HN story list with GET /askstories.json. The whole node
 * description is built once into the static NODE and handed to DefaultNodeFactory by the
 * no-argument constructor. The model step pairs GetAskStoriesNodeParameters with the shared
 * HttpRequestNodeModel configure step and an execute function built from the method and path. The
 * path given here chooses the endpoint, and the parameters class chooses how the response is
 * mapped.
 */
package com.bratavan.nodes.hackernews.v0.operation.getaskstories;

import com.bratavan.nodes.hackernews.v0.HttpRequestNodeModel;
import com.bratavan.nodes.hackernews.v0.port.ConfigPortObject;

import org.knime.core.node.BufferedDataTable;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public class GetAskStoriesNodeFactory extends DefaultNodeFactory {

    private static final DefaultNode NODE = DefaultNode.create()
        .name("Get Ask HN Stories")
        .icon("../../node.png")
        .shortDescription("Get Ask HN stories.")
        .fullDescription("""
            \t\t\tThis node returns up to 200 Ask HN stories. Use the given identifier to
            fetch item details via the “Get Item” node.
            """)
        .sinceVersion(5, 7, 0)
        .dynamicPorts(ports -> {
            // A single fixed table output carries whatever the selected response mapper produces.
            ports.addOutputPortGroup("table", port -> port
				.name("Result")
				.description("Result of the request depending on the selected <b>Result Format</b>.")
				.fixed(BufferedDataTable.TYPE));
            // This is an optional ConfigPortObject port pair. Its output is described as the same
            // object as its input, so several request nodes can share one chained connection.
            ports.addInputAndOutputPortGroup("configuration", port -> port.inputName("Configuration Input")
				.inputDescription("Result of the request depending on the selected <b>Result Format</b>.")
				.outputName("Configuration Output")
                .outputDescription("""
                                Configuration data (this is the same as the input port; it is provided as \
                                passthrough for sequentially chaining nodes to declutter your workflow \
                                connections).""")
                .optional()
                .supportedTypes(ConfigPortObject.TYPE));
        })
        .model(model -> model
			.parametersClass(GetAskStoriesNodeParameters.class)
                .configure(HttpRequestNodeModel::configure)
                .execute(HttpRequestNodeModel.buildExecute("GET", "/askstories.json")))
        .nodeType(NodeType.Other)
        .keywords("getAskStories","GET /askstories.json");

    public GetAskStoriesNodeFactory() {
        super(NODE);
    }
}
