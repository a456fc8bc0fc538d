/*
 * Defines a workflow node that lists the push tokens held by the account, with no profile or other
 * identifier of its own. A single NODE description is built at class load and passed to
 * DefaultNodeFactory by the constructor. The request itself comes from
 * GetPushTokensNodeParameters, and HttpRequestNodeModel's configure and execute run it.
 * Configuration arrives on the input port and is passed through unchanged on the second output, so
 * further nodes can be chained from it.
 */
package com.bratavan.nodes.klaviyo.operation.getpushtokens;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * Each instance describes the same node, because all of them share the static NODE.
 */
public final class GetPushTokensNodeFactory extends DefaultNodeFactory {

        /**
         * Created once and reused by every instance. Ports are added in order, so output 0 is the
         * result table and output 1 is the configuration passthrough. The configure and execute
         * steps are the shared HttpRequestNodeModel methods, which act on the parameters class
         * named here. The keywords let the node be found by its operation id or by its method and
         * path.
         */
        private static final DefaultNode NODE = DefaultNode
                        .create()
                        .name("Get Push Tokens")
                        .icon("../../node.png")
                        .shortDescription("Get Push Tokens")
                        .fullDescription(
                                        """
                                                        \t\t\t<p>Return push tokens associated with company.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>10/s</tt><br/>Steady: <tt>150/m</tt></p>
                                                        <p><b>Scopes:</b>
                                                        <tt>profiles:read</tt>
                                                        <tt>push-tokens:read</tt></p>
                                                        <p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/get_push_tokens.json">OpenAPI Spec</a></p>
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
                                        .parametersClass(GetPushTokensNodeParameters.class)
                                        .configure(HttpRequestNodeModel::configure)
                                        .execute(HttpRequestNodeModel::execute))
                        .nodeType(NodeFactory.NodeType.Other)
                        .keywords("get_push_tokens", "GET /api/push-tokens");

        /**
         * Passes the shared NODE to DefaultNodeFactory, which needs it before it can describe or
         * build the node.
         */
        public GetPushTokensNodeFactory() {
                super(NODE);
        }
}
