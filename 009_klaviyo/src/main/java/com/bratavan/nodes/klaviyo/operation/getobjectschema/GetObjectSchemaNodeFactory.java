/*
 * Describes a node that sends GET /api/object-schemas/{id} to fetch one object schema, built once
 * as a static DefaultNode and handed to DefaultNodeFactory. The node takes a configuration port in
 * and gives out a result table and a configuration port. Both configure and execute go to the
 * shared HttpRequestNodeModel methods, which read their settings from
 * GetObjectSchemaNodeParameters.
 */
package com.bratavan.nodes.klaviyo.operation.getobjectschema;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class GetObjectSchemaNodeFactory extends DefaultNodeFactory {
    /**
     * Built once when the class loads, so every factory instance passes the same description to
     * the superclass. The result table's columns depend on the Result Format chosen in the
     * parameters.
     */
    private static final DefaultNode NODE = DefaultNode.create()
            // Node
            .name("Get Object Schema")
            .icon("../../node.png")
            .shortDescription("Get Object Schema")
            .fullDescription("""
                \t\t\t<p>Get the object schema with the given ID.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>3/s</tt><br/>Steady: <tt>60/m</tt></p>
                <p><b>Scopes:</b>
                <tt>custom-objects:read</tt></p>
                <p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/get_object_schema.json">OpenAPI Spec</a></p>
                """)
            .sinceVersion(5, 9, 0)
            // Ports
            .ports(p -> p
                    .addInputPort("Configuration Input",
                            "Configuration data.",
                            ConfigPortObject.TYPE)
                    .addOutputTable("Result",
                            "Result of the request depending on the selected <b>Result Format</b>.")
                    .addOutputPort("Configuration Output",
                            "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                            ConfigPortObject.TYPE))
            // Model
            .model(m -> m
                    .parametersClass(GetObjectSchemaNodeParameters.class)
                    .configure(HttpRequestNodeModel::configure)
                    .execute(HttpRequestNodeModel::execute))
            // Misc
            .nodeType(NodeFactory.NodeType.Other)
            .keywords(new String[] { "get_object_schema", "GET /api/object-schemas/{id}" });

    /**
     * Hands the shared NODE to DefaultNodeFactory; there is no per-instance state.
     */
    public GetObjectSchemaNodeFactory() {
        super(NODE);
    }

}
