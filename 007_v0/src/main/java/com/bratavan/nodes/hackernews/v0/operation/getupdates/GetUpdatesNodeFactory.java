/*
 * Declares a node that sends a GET request for /updates.json and outputs the response as a table.
 * The node description is built once in a static field and passed to the superclass.
 * GetUpdatesNodeParameters selects the response mapping, which by default splits the response into
 * Items and Profiles columns. HttpRequestNodeModel supplies the configure step and the execute
 * step that performs the request.
 */
package com.bratavan.nodes.hackernews.v0.operation.getupdates;

import com.bratavan.nodes.hackernews.v0.HttpRequestNodeModel;
import com.bratavan.nodes.hackernews.v0.port.ConfigPortObject;

import org.knime.core.node.BufferedDataTable;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * Node factory of the node that fetches the changed items and profiles from Hacker News.
 */
@SuppressWarnings("restriction")
public class GetUpdatesNodeFactory
        extends DefaultNodeFactory {

    /**
     * Built once on class load and shared by every instance of this factory, so each Get Updates
     * node has identical metadata, ports and model wiring.
     */
    private static final DefaultNode NODE = DefaultNode.create()
        .name("Get Updates")
        .icon("../../node.png")
        .shortDescription("Get changed items and profiles.")
        .fullDescription("""
            \t\t\tThis nodes returns two lists of items and profiles that have been
            changed. The items list contains the identifiers of the changed items
            and the profiles list contains the identifiers of the changed users.
            Use the given identifiers to fetch item details via the “Get Item” node
            and user details via the “Get User” node.
            """)
        // Specify the minimum version in which this node appeared.
        .sinceVersion(5,7,0)
        .dynamicPorts(p -> {
            //properties of the node output port
            p.addOutputPortGroup("table", oPort -> oPort
                .name("Result")
                .description("Result of the request depending on the selected <b>Result Format</b>.")
                .fixed(BufferedDataTable.TYPE));

            // Optional, so the node works without a configuration connection. When one is
            // connected it must be a ConfigPortObject, which is passed through unchanged on the
            // output so several nodes can be chained.
            p.addInputAndOutputPortGroup("configuration", configurablePort -> configurablePort
                .inputName("Configuration Input")
                .inputDescription("Result of the request depending on the selected <b>Result Format</b>.")
                .outputName("Configuration Output")
                .outputDescription("Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).")
                .optional()
                .supportedTypes(ConfigPortObject.TYPE));
        })
        .model(model -> model
            .parametersClass(GetUpdatesNodeParameters.class)
            .configure(HttpRequestNodeModel::configure)
            .execute(HttpRequestNodeModel.buildExecute("GET", "/updates.json")))
        .nodeType(NodeType.Other)
        .keywords("getUpdates", "GET /updates.json");

    /** Creates the factory for this node. */
    public GetUpdatesNodeFactory() {
        // The constructor only passes the shared NODE description to the superclass; it holds no
        // state.
        super(NODE);
    }
}
