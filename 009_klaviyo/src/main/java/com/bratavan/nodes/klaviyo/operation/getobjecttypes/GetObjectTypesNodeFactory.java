/*
 * Describes a node that sends GET /api/object-types to list the object types in an account. It is
 * wired like the relationships node: a static DefaultNode definition ties
 * GetObjectTypesNodeParameters to the shared HttpRequestNodeModel configure and execute methods.
 * The node has a configuration input, a result table, and a configuration output of the same port
 * type.
 */
package com.bratavan.nodes.klaviyo.operation.getobjecttypes;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class GetObjectTypesNodeFactory extends
        DefaultNodeFactory {
	
    /**
     * Created once at class load. Unlike the relationships node, the keyword path has no
     * placeholder, and the port order is configuration input, result table, configuration output.
     */
    private static final DefaultNode NODE = DefaultNode.create()
            .name("Get Object Types")
            .icon("../../node.png")
            .shortDescription("Get Object Types")
            .fullDescription("\t\t\t<p>Get all object types in an account.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>3/s</tt><br/>Steady: <tt>60/m</tt></p>\n<p><b>Scopes:</b>\n<tt>custom-objects:read</tt></p>\n<p><a href=\"https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/get_object_types.json\">OpenAPI Spec</a></p>\n")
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
                    .parametersClass(GetObjectTypesNodeParameters.class)
                    .configure(HttpRequestNodeModel::configure)
                    .execute(HttpRequestNodeModel::execute)
                )
            .nodeType(NodeFactory.NodeType.Other)
            .keywords(new String[] {
            	"get_object_types",
            	"GET /api/object-types"
            	});

    /**
     * Only passes the shared NODE to DefaultNodeFactory, so every instance describes the same
     * node.
     */
    public GetObjectTypesNodeFactory() {
        super(NODE);
    }

}
