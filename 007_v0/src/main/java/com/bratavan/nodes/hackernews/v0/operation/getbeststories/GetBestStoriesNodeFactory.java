/*
 * Builds the node that asks Hacker News for its best-story list with GET /beststories.json. The
 * description, ports and model are assembled once into the static NODE, which the constructor
 * passes to DefaultNodeFactory. Configuration and execution come from HttpRequestNodeModel, with
 * the HTTP method and path fixed in buildExecute. How the response body becomes table rows is left
 * to GetBestStoriesNodeParameters.
 */
package com.bratavan.nodes.hackernews.v0.operation.getbeststories;

import com.bratavan.nodes.hackernews.v0.HttpRequestNodeModel;
import com.bratavan.nodes.hackernews.v0.port.ConfigPortObject;

import org.knime.core.node.BufferedDataTable;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public class GetBestStoriesNodeFactory extends DefaultNodeFactory {

    private static final DefaultNode NODE = DefaultNode.create()
        .name("Get Best Stories")
        .icon("../../node.png")
        .shortDescription("Get the best stories from Hacker News.")
        .fullDescription("""
            \t\t\tThis node returns up to 500 best stories. Use the given identifier to
            fetch item details via the “Get Item” node.
            """)
        .sinceVersion(5, 7, 0)
        .dynamicPorts(ports -> {
            // The result table port has a fixed BufferedDataTable type, filled by the chosen
            // mapper.
            ports.addOutputPortGroup("table", port -> port
				.name("Result")
				.description("Result of the request depending on the selected <b>Result Format</b>.")
				.fixed(BufferedDataTable.TYPE));
            // The configuration input is optional, and its output is described as a pass-through
            // copy so that nodes can be chained in sequence.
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
			.parametersClass(GetBestStoriesNodeParameters.class)
                .configure(HttpRequestNodeModel::configure)
                .execute(HttpRequestNodeModel.buildExecute("GET", "/beststories.json")))
        .nodeType(NodeType.Other)
        .keywords("getBestStories","GET /beststories.json");

    public GetBestStoriesNodeFactory() {
        super(NODE);
    }
}
