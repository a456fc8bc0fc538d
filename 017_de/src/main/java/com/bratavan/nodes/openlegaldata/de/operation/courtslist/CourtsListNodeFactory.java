/*
 * Declares a KNIME node that lists courts with a GET request, built like the delete node factory:
 * one static definition of description, ports and model passed to the base factory. It reads a
 * configuration port and outputs a result table plus a configuration port for chaining. Settings
 * come from CourtsListNodeParameters, and configure and execute are the shared
 * HttpRequestNodeModel methods.
 */
package com.bratavan.nodes.openlegaldata.de.operation.courtslist;

import com.bratavan.nodes.openlegaldata.de.HttpRequestNodeModel;
import com.bratavan.nodes.openlegaldata.de.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class CourtsListNodeFactory extends DefaultNodeFactory {
    /**
     * Apart from the name, the parameters class and the keywords naming the list operation and GET
     * path, this definition matches the delete node's.
     */
    private static final DefaultNode NODE = DefaultNode.create()
        .name("Courts List")
        .icon("../../node.png")
        .shortDescription("ViewSet for courts.")
        .fullDescription("""
            \t\t\tLists, retrieves, creates, and updates courts. Supports full-text search
            on <tt>name</tt>, <tt>aliases</tt>, and <tt>code</tt> via the <tt>search</tt> query parameter.
            Filter by state, jurisdiction, level of appeal, and more.
            Write operations require authentication; new courts are set to pending review.
            """)
        .sinceVersion(5, 9, 0)
        .ports(ports -> ports
            .addInputPort("Configuration Input",
                    "Configuration data.",
                    ConfigPortObject.TYPE)

            .addOutputTable("Result","Result of the request depending on the selected <b>Result Format</b>.")

            .addOutputPort("Configuration Output",
                    "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                    ConfigPortObject.TYPE)
        )
        .model(model -> model
            .parametersClass(CourtsListNodeParameters.class)
            .configure(HttpRequestNodeModel::configure)
            .execute(HttpRequestNodeModel::execute))
        .nodeType(NodeFactory.NodeType.Other)
        .keywords("api_courts_list", "GET /api/courts/");

    /**
     * Only hands the shared definition to the base class.
     */
    public CourtsListNodeFactory() {
        super(NODE);
    }
}
