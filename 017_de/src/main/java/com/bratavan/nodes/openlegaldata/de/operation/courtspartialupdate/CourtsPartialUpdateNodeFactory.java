/*
 * Describes a single KNIME node that sends a PATCH request to the courts endpoint. The static NODE
 * descriptor is built once at class load and carries the node's texts, icon and ports: a
 * configuration input, a result table, and a configuration output that passes the input through.
 * Its configure and execute steps are delegated to the shared HttpRequestNodeModel, which uses
 * CourtsPartialUpdateNodeParameters for the request settings.
 */
package com.bratavan.nodes.openlegaldata.de.operation.courtspartialupdate;

import com.bratavan.nodes.openlegaldata.de.HttpRequestNodeModel;
import com.bratavan.nodes.openlegaldata.de.port.ConfigPortObject;

import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * This is the factory class of the node, which registers the node within the KNIME node repository by associating it
 * with other static node information, such as its name, type or icon.
 */
public final class CourtsPartialUpdateNodeFactory extends DefaultNodeFactory {

    /**
     * Built once and shared, so every factory instance hands the framework the same node
     * description and model wiring.
     */
    @SuppressWarnings("java:S1192")
    private static final DefaultNode NODE = DefaultNode.create()
        .name("Courts Partial Update")
        .icon("../../node.png")
        .shortDescription("""
                ViewSet for courts.""")
        .fullDescription("""
\t\t\tLists, retrieves, creates, and updates courts. Supports full-text search
on <tt>name</tt>, <tt>aliases</tt>, and <tt>code</tt> via the <tt>search</tt> query parameter.
Filter by state, jurisdiction, level of appeal, and more.
Write operations require authentication; new courts are set to pending review.
""")
        .sinceVersion(5, 9, 0)
        .ports(ports -> ports
            .addInputPort("Configuration Input", """
                Configuration data.""", ConfigPortObject.TYPE)
            .addOutputTable("Result", """
                Result of the request depending on the selected <b>Result Format</b>.""")
            .addOutputPort("Configuration Output", """
                Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).""", ConfigPortObject.TYPE)
        )
        .model(model -> model
                .parametersClass(CourtsPartialUpdateNodeParameters.class)
                .configure(HttpRequestNodeModel::configure)
                .execute(HttpRequestNodeModel::execute)
        )
        .nodeType(NodeType.Other)
        .keywords("api_courts_partial_update", "PATCH /api/courts/{id}/");

    /**
     * Passes the shared static descriptor to the superclass, so this no-argument constructor has
     * nothing to set up itself.
     */
    public CourtsPartialUpdateNodeFactory() {
        super(NODE);
    }

}
