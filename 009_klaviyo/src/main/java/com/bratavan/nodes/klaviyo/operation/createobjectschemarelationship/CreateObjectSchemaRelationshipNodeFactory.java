/*
 * Registers the node that sends a POST to /api/object-schemas/{id}/relationships/object-schemas to
 * relate object schemas. One static definition holds its name, help text, ports and search
 * keywords. Configure and execute go to the shared HTTP request model, which works from
 * CreateObjectSchemaRelationshipNodeParameters. The factory itself carries no logic beyond this
 * wiring.
 */
package com.bratavan.nodes.klaviyo.operation.createobjectschemarelationship;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * Node factory of the "Create Object Schema Relationship" node.
 *
 */
public final class CreateObjectSchemaRelationshipNodeFactory extends DefaultNodeFactory {

    /**
     * Created once per class load and reused by all instances. The ports are a configuration
     * input, a result table and a configuration output that passes the input through so nodes can
     * be chained in sequence.
     */
    private static final DefaultNode NODE = DefaultNode.create()
            .name("Create Object Schema Relationship")
            .icon("../../node.png")
            .shortDescription("Create Object Schema Relationship")
            .fullDescription(
                "\t\t\t<p>Create a relationship between object schemas.</p>\n<p>Note that flow filtering and segmentation are currently not supported for object-to-object relationships.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>3/s</tt><br/>Steady: <tt>60/m</tt></p>\n<p><b>Scopes:</b>\n<tt>custom-objects:write</tt></p>\n<p><a href=\"https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/create_object_schema_relationship.json\">OpenAPI Spec</a></p>\n")
            .sinceVersion(5, 9, 0)
            .ports(ports -> ports
                .addInputPort("Configuration Input", "Configuration data.",
                    ConfigPortObject.TYPE)
                .addOutputTable("Result",
                    "Result of the request depending on the selected <b>Result Format</b>.")
                .addOutputPort("Configuration Output",
                    "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                    ConfigPortObject.TYPE))
            .model(model -> model
                .parametersClass(CreateObjectSchemaRelationshipNodeParameters.class)
                .configure(HttpRequestNodeModel::configure).execute(HttpRequestNodeModel::execute))
            .nodeType(NodeFactory.NodeType.Other)
            .keywords("create_object_schema_relationship",
                "POST /api/object-schemas/{id}/relationships/object-schemas");

    /**
     * Creates a new instance of the Create Object Schema Relationship node
     * factory.
     */
    public CreateObjectSchemaRelationshipNodeFactory() {
        // Passes the shared static definition to the base factory.
        super(NODE);
    }

}
