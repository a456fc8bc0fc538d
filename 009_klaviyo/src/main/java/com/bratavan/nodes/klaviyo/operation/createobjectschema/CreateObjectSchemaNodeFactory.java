/*
 * Registers the node that sends a POST to /api/object-schemas, with one static definition of its
 * name, help text, ports and search keywords. Configure and execute go to the shared HTTP request
 * model, which reads its request settings from CreateObjectSchemaNodeParameters. The factory's
 * only job is to wire that parameters class to the shared model.
 */
package com.bratavan.nodes.klaviyo.operation.createobjectschema;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * Node factory of the "Create Object Schema" node.
 *
 */
public final class CreateObjectSchemaNodeFactory extends DefaultNodeFactory {

    /**
     * Built once when the class loads and reused by every factory instance. The ports are declared
     * in this order: configuration input, result table, then a configuration output that passes
     * the input through for chaining.
     */
    private static final DefaultNode NODE = DefaultNode.create()
            .name("Create Object Schema")
            .icon("../../node.png")
            .shortDescription("Create Object Schema")
            .fullDescription(
                "\t\t\t<p>Create an object schema.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>3/s</tt><br/>Steady: <tt>60/m</tt></p>\n<p><b>Scopes:</b>\n<tt>custom-objects:write</tt></p>\n<p><a href=\"https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/create_object_schema.json\">OpenAPI Spec</a></p>\n")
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
                .parametersClass(CreateObjectSchemaNodeParameters.class)
                .configure(HttpRequestNodeModel::configure).execute(HttpRequestNodeModel::execute))
            .nodeType(NodeFactory.NodeType.Other)
            .keywords("create_object_schema", "POST /api/object-schemas");

    /**
     * Creates a new instance of the Create Object Schema node factory.
     */
    public CreateObjectSchemaNodeFactory() {
        // Hands the prebuilt shared definition to the base factory, so no per-instance state is
        // kept here.
        super(NODE);
    }

}
