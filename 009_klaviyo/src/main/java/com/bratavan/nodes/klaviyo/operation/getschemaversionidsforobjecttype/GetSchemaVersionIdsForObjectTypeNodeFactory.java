/*
 * Defines a KNIME node that sends one GET request for the schema-version IDs linked to an object
 * type. The static NODE description sets the dialog text, ports and search keywords. It also
 * registers the parameters class that builds the request, and routes configure and execute to the
 * shared static methods of HttpRequestNodeModel, so no model logic lives here.
 */
package com.bratavan.nodes.klaviyo.operation.getschemaversionidsforobjecttype;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * Node factory definition.
 */
public final class GetSchemaVersionIdsForObjectTypeNodeFactory extends DefaultNodeFactory {

    /**
     * Built once when the class loads and shared by every factory instance. Ports are declared in
     * order: one config input, then the result table, then a config output that passes the same
     * configuration on to the next node in a chain. The keywords let node search match both the
     * operation id and the HTTP route.
     */
    private static final DefaultNode NODE = DefaultNode.create()
            .name("Get Schema Version Ids for Object Type")
            .icon("../../node.png")
            .shortDescription("Get Schema Version IDs for Object Type")
            .fullDescription("""
                    \t\t\t<p>Get all schema versions for an object type<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>3/s</tt><br/>Steady: <tt>60/m</tt></p>
                    <p><b>Scopes:</b>
                    <tt>custom-objects:read</tt></p>
                    <p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/get_schema_version_ids_for_object_type.json">OpenAPI Spec</a></p>
                    """)
            .sinceVersion(5, 9, 0)
            .ports(ports -> ports
                    .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
                    .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
                    .addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", ConfigPortObject.TYPE))
            .model(model -> model
                    .parametersClass(GetSchemaVersionIdsForObjectTypeNodeParameters.class)
                    .configure(HttpRequestNodeModel::configure)
                    .execute(HttpRequestNodeModel::execute))
            .nodeType(NodeFactory.NodeType.Other)
            .keywords(new String[]{"get_schema_version_ids_for_object_type", "GET /api/object-types/{id}/relationships/schema-versions"});

    /**
     * Constructor.
     */
    public GetSchemaVersionIdsForObjectTypeNodeFactory() {
        // Hands the shared description to DefaultNodeFactory, which builds the node from it.
        super(NODE);
    }
}
