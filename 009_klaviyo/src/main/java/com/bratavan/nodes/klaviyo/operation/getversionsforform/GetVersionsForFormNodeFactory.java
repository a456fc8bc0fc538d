/*
 * Declares the node that lists the versions of a single form. A static definition sets up three
 * ports: one configuration input, one result table and a passthrough configuration output. It
 * names the parameters class whose values become the request, and it hands both configure and
 * execute to the shared HTTP request model. The definition is built once, when the class loads,
 * and every factory instance reuses that same object.
 */
package com.bratavan.nodes.klaviyo.operation.getversionsforform;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * Node factory for the "Get Versions for Form" operation.
 */
public final class GetVersionsForFormNodeFactory extends DefaultNodeFactory {
    
    /**
     * The node instance to the corresponding node implementation.
     */
    private static final DefaultNode NODE = DefaultNode.create()

        .name("Get Versions for Form")
        .icon("../../node.png")
        .shortDescription("Get Versions for Form")
        .fullDescription("""
            \t\t\t<p>Get the form versions for the given form.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>3/s</tt><br/>Steady: <tt>60/m</tt></p>
            <p><b>Scopes:</b>
            <tt>forms:read</tt></p>
            <p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/get_versions_for_form.json">OpenAPI Spec</a></p>
            """)

        .sinceVersion(5, 9, 0)
        .ports(builder -> builder

                .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)

                .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")

                .addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", ConfigPortObject.TYPE))

        .model(builder -> builder

                .parametersClass(GetVersionsForFormNodeParameters.class)

                .configure(HttpRequestNodeModel::configure)
                .execute(HttpRequestNodeModel::execute))

        .nodeType(NodeFactory.NodeType.Other)
        .keywords("get_versions_for_form", "GET /api/forms/{id}/form-versions");

    /**
     * Passes the shared static definition to the base factory, so every instance describes the
     * same node and nothing is rebuilt per instance.
     */
    public GetVersionsForFormNodeFactory() {
        super(NODE);
    }

}
