/*
 * Declares a node that reads which lists a profile belongs to by calling GET
 * /api/profiles/{id}/lists. The whole node definition is built once as a static value and handed
 * to the default factory. Configure and execute both go to HttpRequestNodeModel, which takes the
 * request details from GetListsForProfileNodeParameters. The node has one configuration input, a
 * result table, and a configuration output that passes the input through so nodes can be chained.
 */
package com.bratavan.nodes.klaviyo.operation.getlistsforprofile;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * Node factory for the Get Lists for Profile node.
 */
@SuppressWarnings("restriction")
public final class GetListsForProfileNodeFactory extends DefaultNodeFactory {

    /**
     * Built once when the class loads and shared by every factory instance. The keywords hold the
     * operation id and the method with path, so the node can be found by either.
     */
    private static final DefaultNode NODE = DefaultNode.create().name("Get Lists for Profile").icon("../../node.png")
            .shortDescription("Get Lists for Profile")
            .fullDescription("""
        			<p>Get list memberships for a profile with the given profile ID.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>3/s</tt><br/>Steady: <tt>60/m</tt></p>
        <p><b>Scopes:</b>
        <tt>lists:read</tt>
        <tt>profiles:read</tt></p>
        <p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/get_lists_for_profile.json">OpenAPI Spec</a></p>
        """)
            .sinceVersion(5, 9, 0)
            .ports(ports -> ports.addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
                    .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
                    .addOutputPort("Configuration Output",
                            "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                            ConfigPortObject.TYPE))
            .model(model -> model.parametersClass(GetListsForProfileNodeParameters.class)
                    .configure(HttpRequestNodeModel::configure).execute(HttpRequestNodeModel::execute))
            .nodeType(NodeFactory.NodeType.Other)
            .keywords(new String[]{ "get_lists_for_profile", "GET /api/profiles/{id}/lists" });

    /**
     * Passes the shared static definition, so each instance describes the same node.
     */
    public GetListsForProfileNodeFactory() {
        super(NODE);
    }

}
