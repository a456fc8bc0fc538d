/*
 * Defines a workflow node that asks the API for the push-token IDs linked to one profile. A single
 * NODE description is built once and handed to the DefaultNodeFactory superclass by the
 * constructor. GetPushTokenIdsForProfileNodeParameters supplies the dialog settings and the
 * request, and HttpRequestNodeModel's configure and execute run it. Configuration data comes in on
 * the input port and goes out unchanged on the second output, so several nodes can be chained off
 * one configuration.
 */
package com.bratavan.nodes.klaviyo.operation.getpushtokenidsforprofile;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * Each instance describes the same node, because all of them pass the one shared NODE to the
 * superclass.
 */
public final class GetPushTokenIdsForProfileNodeFactory extends DefaultNodeFactory {

        /**
         * Built once when the class loads and shared by every factory instance. Ports are added in
         * order, so the result table is output 0 and the configuration passthrough is output 1.
         * The model runs no code of its own: configure and execute are the shared
         * HttpRequestNodeModel methods, driven by the parameters class named here. The keywords
         * let the node be found by its operation id or by its HTTP method and path.
         */
        private static final DefaultNode NODE = DefaultNode
                        .create()
                        .name("Get Push Token Ids for Profile")
                        .icon("../../node.png")
                        .shortDescription("Get Push Token IDs for Profile")
                        .fullDescription(
                                        """
                                                        \t\t\t<p>Return the IDs of all push tokens associated with the given profile.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>10/s</tt><br/>Steady: <tt>150/m</tt></p>
                                                        <p><b>Scopes:</b>
                                                        <tt>profiles:read</tt></p>
                                                        <p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/get_push_token_ids_for_profile.json">OpenAPI Spec</a></p>
                                                        """)
                        .sinceVersion(5, 9, 0)
                        .ports(
                                        ports -> ports
                                                        .addInputPort(
                                                                        "Configuration Input",
                                                                        "Configuration data.",
                                                                        ConfigPortObject.TYPE)
                                                        .addOutputTable(
                                                                        "Result",
                                                                        "Result of the request depending on the selected <b>Result Format</b>.")
                                                        .addOutputPort(
                                                                        "Configuration Output",
                                                                        "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                                                                        ConfigPortObject.TYPE))
                        .model(model -> model
                                        .parametersClass(GetPushTokenIdsForProfileNodeParameters.class)
                                        .configure(HttpRequestNodeModel::configure)
                                        .execute(HttpRequestNodeModel::execute))
                        .nodeType(NodeFactory.NodeType.Other)
                        .keywords(
                                        "get_push_token_ids_for_profile",
                                        "GET /api/profiles/{id}/relationships/push-tokens");

        /**
         * Hands the shared NODE to DefaultNodeFactory, which needs it before any other call on the
         * factory.
         */
        public GetPushTokenIdsForProfileNodeFactory() {
                super(NODE);
        }
}
