/*
 * Defines a KNIME node that sends one GET request to the object-type current-schema endpoint. The
 * node has a configuration input port, a result table and a passthrough configuration output. It
 * is described once in a static definition and handed to the superclass. Configure and execute
 * delegate to HttpRequestNodeModel, which reads its settings from
 * GetCurrentSchemaForObjectTypeNodeParameters.
 */
package com.bratavan.nodes.klaviyo.operation.getcurrentschemaforobjecttype;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class GetCurrentSchemaForObjectTypeNodeFactory extends DefaultNodeFactory {

    /**
     * Built once at class load and shared by every factory instance. The ports are declared in the
     * order input config, output table, output config, and that order fixes their port indices at
     * runtime.
     */
    private static final DefaultNode NODE = DefaultNode.create() //
        .name("Get Current Schema for Object Type") //
        .icon("../../node.png") //
        .shortDescription("Get Current Schema for Object Type") //
        .fullDescription("""
						<p>Get current schema for an object type<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>3/s</tt><br/>Steady: <tt>60/m</tt></p>
			<p><b>Scopes:</b>
			<tt>custom-objects:read</tt></p>
			<p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/get_current_schema_for_object_type.json">OpenAPI Spec</a></p>
			""") //
        .sinceVersion(5, 9, 0) //
        .ports(ports -> ports //
            .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE) //
            .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.") //
            .addOutputPort("Configuration Output", """
                Configuration data (this is the same as the input port; it is provided as passthrough \
                for sequentially chaining nodes to declutter your workflow connections).""",
                ConfigPortObject.TYPE) //
        ).model(model -> model //
            .parametersClass(GetCurrentSchemaForObjectTypeNodeParameters.class) //
            .configure(HttpRequestNodeModel::configure) //
            .execute(HttpRequestNodeModel::execute) //
        ).nodeType(NodeFactory.NodeType.Other) //
        .keywords("get_current_schema_for_object_type", "GET /api/object-types/{id}/current-schema");

    /**
     * Passes the shared NODE definition to DefaultNodeFactory, so every instance describes the
     * same node.
     */
    public GetCurrentSchemaForObjectTypeNodeFactory() {
        super(NODE);
    }
}
