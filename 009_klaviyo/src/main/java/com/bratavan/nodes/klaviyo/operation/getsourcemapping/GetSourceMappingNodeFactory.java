/*
 * Declares the node that reads one source mapping by id as a single static description handed to
 * the framework's default factory. The description sets the node's name, help text and ports. It
 * ties the node to GetSourceMappingNodeParameters for its settings and to the shared
 * HttpRequestNodeModel configure and execute handlers, so everything specific to this operation
 * lives in the parameters class.
 */
package com.bratavan.nodes.klaviyo.operation.getsourcemapping;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * Node factory for the "Get Source Mapping" {@link DefaultNode}.
 *
 */
public final class GetSourceMappingNodeFactory extends DefaultNodeFactory {

    /**
     * Built once when the class loads and shared by every factory instance. The configuration port
     * is both input and an output described as a passthrough, which lets request nodes be chained
     * on one configuration connection. The keywords repeat the operation id and the GET path that
     * the parameters class sets.
     */
    private static final DefaultNode NODE = DefaultNode.create() //
        .name("Get Source Mapping") //
        .icon("../../node.png") //
        .shortDescription("Get Source Mapping") //
        .fullDescription("""
            \t\t\t<p>Get the source mapping with the given ID.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>3/s</tt><br/>Steady: <tt>60/m</tt></p>
            <p><b>Scopes:</b>
            <tt>custom-objects:read</tt></p>
            <p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/get_source_mapping.json">OpenAPI Spec</a></p>
            """) //
        .sinceVersion(5, 9, 0) //
        .ports(ports -> ports //
            .addInputPort("Configuration Input", "Configuration data.",
                ConfigPortObject.TYPE) //
            .addOutputTable("Result",
                "Result of the request depending on the selected <b>Result Format</b>.") //
            .addOutputPort("Configuration Output",
                    "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                    ConfigPortObject.TYPE)) //
        .model(
            model -> model //
                .parametersClass(GetSourceMappingNodeParameters.class) //
                .configure(HttpRequestNodeModel::configure) //
                .execute(HttpRequestNodeModel::execute)) //
        .nodeType(NodeFactory.NodeType.Other) //
        .keywords("get_source_mapping", "GET /api/source-mappings/{id}");

    /**
     * Constructor for {@link GetSourceMappingNodeFactory}.
     */
    public GetSourceMappingNodeFactory() {
        super(NODE);
    }

}
