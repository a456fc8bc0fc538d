/*
 * Defines the node that fetches one Hacker News item with GET /item/{id}.json. The static NODE
 * holds the full description, and the constructor registers it with DefaultNodeFactory. The path
 * contains an {id} placeholder, and GetItemNodeParameters supplies a path parameter with that same
 * name. Configure and execute come from HttpRequestNodeModel, with the execute step built from the
 * method and templated path.
 */
package com.bratavan.nodes.hackernews.v0.operation.getitem;

import com.bratavan.nodes.hackernews.v0.HttpRequestNodeModel;
import com.bratavan.nodes.hackernews.v0.port.ConfigPortObject;

import org.knime.core.node.BufferedDataTable;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public class GetItemNodeFactory extends DefaultNodeFactory {

    private static final DefaultNode NODE = DefaultNode.create()
        .name("Get Item")
        .icon("../../node.png")
        .shortDescription("Get an item from Hacker News.")
        .fullDescription("""
            \t\t\tStories, comments, jobs, Ask HNs and even polls are just items. They're
            identified by their identifiers, which are unique integers. Provide an
            item identifier to get the item details.
            """)
        .sinceVersion(5, 7, 0)
        .dynamicPorts(ports -> {
            // A fixed table output receives the rows produced by whichever result format is
            // selected.
            ports.addOutputPortGroup("table", port -> port
				.name("Result")
				.description("Result of the request depending on the selected <b>Result Format</b>.")
				.fixed(BufferedDataTable.TYPE));
            // An optional ConfigPortObject input is paired with a same-typed output, described as
            // a pass-through for chaining nodes.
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
			.parametersClass(GetItemNodeParameters.class)
                .configure(HttpRequestNodeModel::configure)
                .execute(HttpRequestNodeModel.buildExecute("GET", "/item/{id}.json")))
        .nodeType(NodeType.Other)
        .keywords("getItem","GET /item/{id}.json");

    public GetItemNodeFactory() {
        super(NODE);
    }
}
