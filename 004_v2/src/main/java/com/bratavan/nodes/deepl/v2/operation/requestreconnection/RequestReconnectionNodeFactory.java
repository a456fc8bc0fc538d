/*
 * Registers the Request Reconnection node by building one DefaultNode description at class load
 * and passing it to DefaultNodeFactory. The node reads configuration on its input port and emits a
 * result table. It also passes the same configuration through to an output port, so nodes can be
 * chained. Settings come from RequestReconnectionNodeParameters, and configure and execute are
 * delegated to the shared HttpRequestNodeModel methods.
 */
package com.bratavan.nodes.deepl.v2.operation.requestreconnection;

import com.bratavan.nodes.deepl.v2.HttpRequestNodeModel;
import com.bratavan.nodes.deepl.v2.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * Node factory for node Request Reconnection.
 */
@SuppressWarnings("restriction")
public final class RequestReconnectionNodeFactory extends DefaultNodeFactory {

    /**
     * Built once and shared by every factory instance; the keywords add the operation ID and the
     * HTTP route to node search.
     */
    private static final DefaultNode NODE = DefaultNode //
            .create() //
            .name("Request Reconnection")
            .icon("../../node.png")
            .shortDescription("Request Reconnection")
            .fullDescription("\n")
            .sinceVersion(5, 9, 0)
            .ports( //
                    ports -> ports //
                            .addInputPort("Configuration Input", "Configuration data.",
                                    ConfigPortObject.TYPE) //
                            .addOutputTable("Result",
                                    "Result of the request depending on the selected <b>Result Format</b>.") //
                            .addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                                    ConfigPortObject.TYPE) //
            ) //
            .model( //
                    model -> model //
                            .parametersClass(RequestReconnectionNodeParameters.class) //
                            .configure(HttpRequestNodeModel::configure) //
                            .execute(HttpRequestNodeModel::execute) //
            ) //
            .nodeType(NodeFactory.NodeType.Other)
            .keywords("requestReconnection", "GET /v3/voice/realtime");

    /**
     * Constructor.
     */
    public RequestReconnectionNodeFactory() {
        super(NODE);
    }

}
