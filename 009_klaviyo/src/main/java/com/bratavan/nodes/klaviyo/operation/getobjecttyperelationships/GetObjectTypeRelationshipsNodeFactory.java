/*
 * Describes a node that sends GET /api/object-types/{id}/relationships/object-types. One static
 * DefaultNode definition binds the settings class GetObjectTypeRelationshipsNodeParameters to the
 * shared HttpRequestNodeModel configure and execute methods. The node reads a configuration port,
 * emits one result table, and exposes a second configuration port of the same type for chaining.
 */
package com.bratavan.nodes.klaviyo.operation.getobjecttyperelationships;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class GetObjectTypeRelationshipsNodeFactory extends
        DefaultNodeFactory {
	
    /**
     * Built once when the class loads and shared by every factory instance. Ports are declared in
     * this order: configuration input, result table, configuration output. The keywords let a
     * search by operation id, or by method and path, find the node.
     */
    private static final DefaultNode NODE = DefaultNode.create()
            .name("Get Object Type Relationships")
            .icon("../../node.png")
            .shortDescription("Get Object Type Relationships")
            .fullDescription("\t\t\t<p>Get related object types for an object type<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>3/s</tt><br/>Steady: <tt>60/m</tt></p>\n<p><b>Scopes:</b>\n<tt>custom-objects:read</tt></p>\n<p><a href=\"https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/get_object_type_relationships.json\">OpenAPI Spec</a></p>\n")
            .sinceVersion(5, 9, 0)
            .ports(ports -> ports
                .addInputPort(
                    "Configuration Input",
                    "Configuration data.",
                    ConfigPortObject.TYPE)
                .addOutputTable("Result",
                    "Result of the request depending on the selected <b>Result Format</b>.")
                .addOutputPort("Configuration Output",
                    "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                    ConfigPortObject.TYPE))
            .model(model -> model
                    .parametersClass(GetObjectTypeRelationshipsNodeParameters.class)
                    .configure(HttpRequestNodeModel::configure)
                    .execute(HttpRequestNodeModel::execute)
                )
            .nodeType(NodeFactory.NodeType.Other)
            .keywords(new String[] {
            	"get_object_type_relationships",
            	"GET /api/object-types/{id}/relationships/object-types"
            	});

    /**
     * Takes no arguments and only forwards the shared NODE, so all instances describe the same
     * node.
     */
    public GetObjectTypeRelationshipsNodeFactory() {
        super(NODE);
    }

}
