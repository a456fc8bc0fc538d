/*
 * Declares the KNIME node for GET /api/object-types/{id}/schema-versions. The static NODE
 * description sets the dialog text, ports and search keywords. It registers the parameters class
 * that builds the request and routes configure and execute to HttpRequestNodeModel's shared static
 * methods.
 */
package com.bratavan.nodes.klaviyo.operation.getschemaversionsforobjecttype;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * Node factory definition.
 */
public final class GetSchemaVersionsForObjectTypeNodeFactory extends DefaultNodeFactory {

    /**
     * Built once at class load and shared by all instances. There is one config port in; out come
     * the result table and then an unchanged config passthrough, in that order. The keywords let
     * search match both the operation id and the route.
     */
    private static final DefaultNode NODE = DefaultNode.create()
            .name("Get Schema Versions for Object Type")
            .icon("../../node.png")
            .shortDescription("Get Schema Versions for Object Type")
            .fullDescription("""
                    \t\t\t<p>Get all schema versions for an object type<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>3/s</tt><br/>Steady: <tt>60/m</tt></p>
                    <p><b>Scopes:</b>
                    <tt>custom-objects:read</tt></p>
                    <p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/get_schema_versions_for_object_type.json">OpenAPI Spec</a></p>
                    """)
            .sinceVersion(5, 9, 0)
            .ports(ports -> ports
                    .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
                    .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
                    .addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", ConfigPortObject.TYPE))
            .model(model -> model
                    .parametersClass(GetSchemaVersionsForObjectTypeNodeParameters.class)
                    .configure(HttpRequestNodeModel::configure)
                    .execute(HttpRequestNodeModel::execute))
            .nodeType(NodeFactory.NodeType.Other)
            .keywords(new String[]{"get_schema_versions_for_object_type", "GET /api/object-types/{id}/schema-versions"});

    /**
     * Constructor.
     */
    public GetSchemaVersionsForObjectTypeNodeFactory() {
        // Passes the shared description to DefaultNodeFactory.
        super(NODE);
    }
}
