/*
 * Declares a node that sends a GET request for the object schemas related to one object schema. It
 * reads configuration from its input port and passes that configuration unchanged to a second
 * output. The static node definition connects the shared HTTP request model's configure and
 * execute handlers to the parameters class in this package. That class supplies the path, the id,
 * the revision header and the chosen result mapper.
 */
package com.bratavan.nodes.klaviyo.operation.getobjectschemarelationships;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class GetObjectSchemaRelationshipsNodeFactory extends DefaultNodeFactory {

    /**
     * Built once when the class loads and shared by every factory instance. The keywords hold the
     * operation id and the HTTP route, so a search for either finds the node.
     */
    private static final DefaultNode NODE = DefaultNode.create()
        .name("Get Object Schema Relationships")
        .icon("../../node.png")
        .shortDescription("Get Object Schema Relationships")
        .fullDescription("""
                \t\t\t<p>Get related object schemas for an object schema<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>3/s</tt><br/>Steady: <tt>60/m</tt></p>
                <p><b>Scopes:</b>
                <tt>custom-objects:read</tt></p>
                <p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/get_object_schema_relationships.json">OpenAPI Spec</a></p>
                """)
        .sinceVersion(5, 9, 0)
        .ports(p -> p.addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
            .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
            .addOutputPort("Configuration Output",
                "Configuration data (this is the same as the input port; it is provided as passthrough for " +
                    "sequentially chaining nodes to declutter your workflow connections).", ConfigPortObject.TYPE))
        .model(model -> model //
            .parametersClass(GetObjectSchemaRelationshipsNodeParameters.class) //
            .configure(HttpRequestNodeModel::configure) //
            .execute(HttpRequestNodeModel::execute) //
        ).nodeType(NodeFactory.NodeType.Other)
        .keywords("get_object_schema_relationships","GET /api/object-schemas/{id}/relationships/object-schemas");
    
    /**
     * Passes the prebuilt definition to the base factory, so each instance builds nothing of its
     * own.
     */
    public GetObjectSchemaRelationshipsNodeFactory() {
        super(NODE);
    }
}
