/*
 * Declares a node that sends a GET request for /showstories.json and outputs the response as a
 * table. One DefaultNode description is built in a static field and passed to the superclass.
 * GetShowStoriesNodeParameters picks the result format, and HttpRequestNodeModel supplies both the
 * configure step and the execute step that performs the request.
 */
package com.bratavan.nodes.hackernews.v0.operation.getshowstories;

import com.bratavan.nodes.hackernews.v0.HttpRequestNodeModel;
import com.bratavan.nodes.hackernews.v0.port.ConfigPortObject;

import org.knime.core.node.BufferedDataTable;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * Node factory of the node that fetches the Show HN stories from Hacker News.
 */
@SuppressWarnings("restriction")
public class GetShowStoriesNodeFactory
        extends DefaultNodeFactory {

    /**
     * Built once when the class loads and shared by every instance of this factory, so each node
     * of this type gets the same metadata, ports and model wiring.
     */
    private static final DefaultNode NODE = DefaultNode.create()
        .name("Get Show HN Stories")
        .icon("../../node.png")
        .shortDescription("Get Show HN stories.")
        .fullDescription("""
            \t\t\tThis node returns up to 200 Show HN stories. Use the given identifier to
            fetch item details via the “Get Item” node.
            """)
        // Specify the minimum version in which this node appeared.
        .sinceVersion(5,7,0)
        .dynamicPorts(p -> {
            //properties of the node output port
            p.addOutputPortGroup("table", oPort -> oPort
                .name("Result")
                .description("Result of the request depending on the selected <b>Result Format</b>.")
                .fixed(BufferedDataTable.TYPE));

            // The configuration group is optional, so the node can run without a connection here.
            // When connected, it accepts only ConfigPortObject and offers the same object again on
            // its output so nodes can be chained.
            p.addInputAndOutputPortGroup("configuration", configurablePort -> configurablePort
                .inputName("Configuration Input")
                .inputDescription("Result of the request depending on the selected <b>Result Format</b>.")
                .outputName("Configuration Output")
                .outputDescription("Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).")
                .optional()
                .supportedTypes(ConfigPortObject.TYPE));
        })
        .model(model -> model
            .parametersClass(GetShowStoriesNodeParameters.class)
            .configure(HttpRequestNodeModel::configure)
            .execute(HttpRequestNodeModel.buildExecute("GET", "/showstories.json")))
        .nodeType(NodeType.Other)
        .keywords("getShowStories", "GET /showstories.json");

    /** Creates the factory for this node. */
    public GetShowStoriesNodeFactory() {
        // The constructor adds no logic of its own; all behaviour comes from the shared NODE
        // description.
        super(NODE);
    }
}
