/*
 * Declares a KNIME node that sends a GET request for the profiles in one list and returns the
 * result as a table. The node is set up once through the DefaultNode builder. The builder names
 * one configuration input port, a result table and a configuration output that passes the input
 * through so nodes can be chained. Its settings come from GetProfilesForListNodeParameters.
 * Configure and execute are both handed to HttpRequestNodeModel, so this factory holds no request
 * logic itself.
 */
package com.bratavan.nodes.klaviyo.operation.getprofilesforlist;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * BrataVan node "Get Profiles for List" (GET /api/lists/{id}/profiles) of type Other.
 */
public final class GetProfilesForListNodeFactory extends DefaultNodeFactory {

    /**
     * Built once in a static constant, so every factory instance shares the same node definition.
     * Outputs are declared in order: the result table first, then the configuration passthrough.
     */
    private static final DefaultNode NODE = DefaultNode.create()
        .name("Get Profiles for List")
        .icon("../../node.png")
        .shortDescription("Get Profiles for List")
        .fullDescription("\t\t\t<p>Get all profiles within a list with the given list ID.</p>\n<p>Filter to request a subset of all profiles. Profiles can be filtered by <tt>email</tt>, <tt>phone_number</tt>, <tt>push_token</tt>, and <tt>joined_group_at</tt> fields. Profiles can be sorted by the following fields, in ascending and descending order: <tt>joined_group_at</tt><br/><br/><i>Rate limits</i>:<br/>Burst: <tt>75/s</tt><br/>Steady: <tt>750/m</tt><br/><br/>Rate limits when using the <tt>additional-fields[profile]=predictive_analytics</tt> parameter in your API request:<br/>Burst: <tt>10/s</tt><br/>Steady: <tt>150/m</tt><br/><br/>To learn more about how the <tt>additional-fields</tt> parameter impacts rate limits, check out our <a href=\"https://developers.klaviyo.com/en/v2026-07-15/docs/rate_limits_and_error_handling\">Rate limits, status codes, and errors</a> guide.</p>\n<p><b>Scopes:</b>\n<tt>lists:read</tt>\n<tt>profiles:read</tt></p>\n<p><a href=\"https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/get_profiles_for_list.json\">OpenAPI Spec</a></p>\n")
        .sinceVersion(5, 9, 0)
        .ports(ports -> ports
            .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
            .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
            .addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", ConfigPortObject.TYPE))
        .model(model -> model
            .parametersClass(GetProfilesForListNodeParameters.class)
            .configure(HttpRequestNodeModel::configure)
            .execute(HttpRequestNodeModel::execute))
        .nodeType(NodeFactory.NodeType.Other)
        .keywords("get_profiles_for_list", "GET /api/lists/{id}/profiles");

    /**
     * Creates a new instance.
     */
    public GetProfilesForListNodeFactory() {
        // Hands the shared static definition to DefaultNodeFactory, which builds the node from it;
        // the constructor adds no other state.
        super(NODE);
    }
}
