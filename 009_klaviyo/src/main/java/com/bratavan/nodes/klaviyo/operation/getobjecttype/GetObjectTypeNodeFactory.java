/*
 * Declares a node that sends a GET request for one object type by its id. It takes configuration
 * from its input port, writes the response to a table and passes the configuration through to a
 * second output. The parameters class named in the model setup supplies the request details, while
 * the shared HTTP request handlers run configure and execute.
 */
package com.bratavan.nodes.klaviyo.operation.getobjecttype;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class GetObjectTypeNodeFactory extends DefaultNodeFactory {

    /**
     * Built once when the class loads and reused by every instance. The keywords let a search by
     * operation id or by HTTP route find the node.
     */
    private static final DefaultNode NODE = DefaultNode.create()
        .name("Get Object Type")
        .icon("../../node.png")
        .shortDescription("Get Object Type")
        .fullDescription("""
                \t\t\t<p>Get the object type with the given ID.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>3/s</tt><br/>Steady: <tt>60/m</tt></p>
                <p><b>Scopes:</b>
                <tt>custom-objects:read</tt></p>
                <p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/get_object_type.json">OpenAPI Spec</a></p>
                """)
        .sinceVersion(5, 9, 0)
        .ports(p -> p.addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
            .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
            .addOutputPort("Configuration Output",
                "Configuration data (this is the same as the input port; it is provided as passthrough for " +
                    "sequentially chaining nodes to declutter your workflow connections).", ConfigPortObject.TYPE))
        .model(model -> model //
            .parametersClass(GetObjectTypeNodeParameters.class) //
            .configure(HttpRequestNodeModel::configure) //
            .execute(HttpRequestNodeModel::execute) //
        ).nodeType(NodeFactory.NodeType.Other)
        .keywords("get_object_type","GET /api/object-types/{id}");
    
    /**
     * Passes the shared definition to the base factory.
     */
    public GetObjectTypeNodeFactory() {
        super(NODE);
    }
}
