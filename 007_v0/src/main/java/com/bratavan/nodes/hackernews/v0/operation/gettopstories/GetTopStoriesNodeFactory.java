/*
 * Declares a node that sends a GET request for /topstories.json and outputs the response as a
 * table. A single DefaultNode description, held in a static field, is passed to the superclass.
 * GetTopStoriesNodeParameters chooses how the response is mapped, and HttpRequestNodeModel
 * provides the configure step and the execute step that performs the request.
 */
package com.bratavan.nodes.hackernews.v0.operation.gettopstories;

import com.bratavan.nodes.hackernews.v0.HttpRequestNodeModel;
import com.bratavan.nodes.hackernews.v0.port.ConfigPortObject;

import org.knime.core.node.BufferedDataTable;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * Node factory of the node that fetches the top stories from Hacker News.
 */
@SuppressWarnings("restriction")
public class GetTopStoriesNodeFactory
        extends DefaultNodeFactory {

    /**
     * Created once at class load and reused by every factory instance, so all nodes of this type
     * share the same metadata, port layout and model wiring.
     */
    private static final DefaultNode NODE = DefaultNode.create()
        .name("Get Top Stories")
        .icon("../../node.png")
        .shortDescription("Get top stories from Hacker News.")
        .fullDescription("""
            \t\t\tThis node returns up to 500 current top stories. The list of stories
            also contains jobs. Use the given identifier to fetch item details via
            the “Get Item” node.
            """)
        // Specify the minimum version in which this node appeared.
        .sinceVersion(5,7,0)
        .dynamicPorts(p -> {
            //properties of the node output port
            p.addOutputPortGroup("table", oPort -> oPort
                .name("Result")
                .description("Result of the request depending on the selected <b>Result Format</b>.")
                .fixed(BufferedDataTable.TYPE));

            // Marked optional, so the node also runs unconnected. A connected input must be a
            // ConfigPortObject, and the same object is offered on the output port so the
            // configuration can flow on to the next node.
            p.addInputAndOutputPortGroup("configuration", configurablePort -> configurablePort
                .inputName("Configuration Input")
                .inputDescription("Result of the request depending on the selected <b>Result Format</b>.")
                .outputName("Configuration Output")
                .outputDescription("Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).")
                .optional()
                .supportedTypes(ConfigPortObject.TYPE));
        })
        .model(model -> model
            .parametersClass(GetTopStoriesNodeParameters.class)
            .configure(HttpRequestNodeModel::configure)
            .execute(HttpRequestNodeModel.buildExecute("GET", "/topstories.json")))
        .nodeType(NodeType.Other)
        .keywords("getTopStories", "GET /topstories.json");

    /** Creates the factory for this node. */
    public GetTopStoriesNodeFactory() {
        // All behaviour comes from the shared NODE description; the constructor only hands it to
        // the superclass.
        super(NODE);
    }
}
