/*
 * Declares a KNIME node that sends a DELETE request for one court. Its description, ports and
 * model are set once in a static definition that is handed to the base factory. The node reads a
 * configuration port and emits a result table plus a configuration port, so calls can be chained.
 * Settings come from CourtsDeleteNodeParameters, and configuring and executing are delegated to
 * the shared HttpRequestNodeModel methods.
 */
package com.bratavan.nodes.openlegaldata.de.operation.courtsdelete;

import com.bratavan.nodes.openlegaldata.de.HttpRequestNodeModel;
import com.bratavan.nodes.openlegaldata.de.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class CourtsDeleteNodeFactory extends DefaultNodeFactory {
    /**
     * Built once when the class loads and shared by every factory instance; the keywords carry the
     * operation id and the method with path template, which the parameters class also uses.
     */
    private static final DefaultNode NODE = DefaultNode.create()
        .name("Courts Delete")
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
            .parametersClass(CourtsDeleteNodeParameters.class)
            .configure(HttpRequestNodeModel::configure)
            .execute(HttpRequestNodeModel::execute))
        .nodeType(NodeFactory.NodeType.Other)
        .keywords("api_courts_delete", "DELETE /api/courts/{id}/");

    /**
     * Only passes the shared definition to the base class.
     */
    public CourtsDeleteNodeFactory() {
        super(NODE);
    }
}
