/*
 * Declares the node that sends a GET for the profile membership relationships of one list and
 * registers it with the KNIME node framework. Its static definition fixes three ports: a
 * configuration input, a result table whose shape follows the selected result format, and an
 * output that passes the input configuration through for chaining. Configure and execute go to the
 * shared HttpRequestNodeModel, which takes its request from GetProfileIdsForListNodeParameters.
 * The keywords let node search match either the operation id or the method with its path.
 */
package com.bratavan.nodes.klaviyo.operation.getprofileidsforlist;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * Node factory for Get Profile Ids for List node.
 */
public final class GetProfileIdsForListNodeFactory extends DefaultNodeFactory {

    /**
     * Created once at class load and reused by every factory instance. The description also warns
     * users that requests adding the predictive analytics field fall under lower rate limits.
     */
    private static final DefaultNode NODE = DefaultNode.create()
        .name("Get Profile Ids for List")
        .icon("../../node.png")
        .shortDescription("Get Profile IDs for List")
        .fullDescription("""
                \t\t\t<p>Get profile membership <a href="https://developers.klaviyo.com/en/reference/api_overview#relationships">relationships</a> for a list with the given list ID.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>75/s</tt><br/>Steady: <tt>750/m</tt><br/><br/>Rate limits when using the <tt>additional-fields[profile]=predictive_analytics</tt> parameter in your API request:<br/>Burst: <tt>10/s</tt><br/>Steady: <tt>150/m</tt><br/><br/>To learn more about how the <tt>additional-fields</tt> parameter impacts rate limits, check out our <a href="https://developers.klaviyo.com/en/v2026-07-15/docs/rate_limits_and_error_handling">Rate limits, status codes, and errors</a> guide.</p>
                <p><b>Scopes:</b>
                <tt>lists:read</tt>
                <tt>profiles:read</tt></p>
                <p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/get_profile_ids_for_list.json">OpenAPI Spec</a></p>
                """)
        .sinceVersion(5, 9, 0)
        .ports(ports -> ports
            .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
            .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
            .addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for"
                    + " sequentially chaining nodes to declutter your workflow connections).", ConfigPortObject.TYPE)
        ).model(model -> model
            .parametersClass(GetProfileIdsForListNodeParameters.class)
            .configure(HttpRequestNodeModel::configure)
            .execute(HttpRequestNodeModel::execute)
        ).nodeType(NodeFactory.NodeType.Other)
        .keywords("get_profile_ids_for_list", "GET /api/lists/{id}/relationships/profiles");

    /**
     * Hands the shared definition to DefaultNodeFactory, so every instance exposes the same node.
     */
    public GetProfileIdsForListNodeFactory() {
        super(NODE);
    }
}
