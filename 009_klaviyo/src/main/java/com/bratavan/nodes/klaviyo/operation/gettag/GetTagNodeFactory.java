/*
 * Registers the Get Tag node with KNIME. It declares the node as one static description and hands
 * that description to the framework through the constructor. The description wires the
 * configuration and execution steps to the shared HttpRequestNodeModel handlers, and it takes its
 * settings from GetTagNodeParameters. The node has one configuration input, and it returns a
 * result table plus the same configuration as a second output.
 */
package com.bratavan.nodes.klaviyo.operation.gettag;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * KNIME node factory for the "Get Tag" node.
 */
public final class GetTagNodeFactory extends DefaultNodeFactory {

    /**
     * The ports are declared in this order: one configuration input, then the result table, then
     * the configuration passthrough. The model refers to these ports by position, so reordering
     * them changes which output receives the table. The keywords give the operation id and the
     * HTTP route, so the node can be found by either.
     */
    private static final DefaultNode NODE = DefaultNode.create() //
            .name("Get Tag") //
            .icon("../../node.png") //
            .shortDescription("Get Tag") //
            .fullDescription("""
                    \t\t\t<p>Retrieve the tag with the given tag ID.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>3/s</tt><br/>Steady: <tt>60/m</tt></p>
                    <p><b>Scopes:</b>
                    <tt>tags:read</tt></p>
                    <p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/get_tag.json">OpenAPI Spec</a></p>
                    """) //
            .sinceVersion(5, 9, 0) //
            .ports(ports -> ports //
                    .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE) //
                    .addOutputTable("Result",
                            "Result of the request depending on the selected <b>Result Format</b>.") //
                    .addOutputPort("Configuration Output",
                            "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                            ConfigPortObject.TYPE)) //
            .model(model -> model //
                    .parametersClass(GetTagNodeParameters.class) //
                    .configure(HttpRequestNodeModel::configure) //
                    .execute(HttpRequestNodeModel::execute)) //
            .nodeType(NodeFactory.NodeType.Other) //
            .keywords("get_tag", "GET /api/tags/{id}") //
    ;

    public GetTagNodeFactory() {
        // The framework builds the node entirely from the shared static NODE description, so this
        // factory keeps no state of its own.
        super(NODE);
    }
}
