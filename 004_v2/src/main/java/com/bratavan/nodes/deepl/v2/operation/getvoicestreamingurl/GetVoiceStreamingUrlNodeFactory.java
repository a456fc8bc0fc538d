/*
 * Declares the KNIME node that posts to the voice realtime endpoint, built like the usage node. It
 * holds one static description shared by every instance, three ports, and the shared
 * HttpRequestNodeModel configure and execute methods. The request itself is defined by
 * GetVoiceStreamingUrlNodeParameters.
 */
package com.bratavan.nodes.deepl.v2.operation.getvoicestreamingurl;

import com.bratavan.nodes.deepl.v2.HttpRequestNodeModel;
import com.bratavan.nodes.deepl.v2.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * This is the node factory for "Get Voice Streaming Url".
 */
public final class GetVoiceStreamingUrlNodeFactory extends DefaultNodeFactory {
    /**
     * The keywords pair the operation id with POST /v3/voice/realtime, the same method and path
     * that getRequestParams sets. The second output passes the configuration through for chaining.
     */
    private static final DefaultNode NODE = DefaultNode.create()
        .name("Get Voice Streaming Url")
        .icon("../../node.png")
        .shortDescription("Get Streaming URL")
        .fullDescription("\n")
        .sinceVersion(5, 9, 0)
        .ports(ports -> ports
            .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
            .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
            .addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", ConfigPortObject.TYPE))
        .model(model -> model
            .parametersClass(GetVoiceStreamingUrlNodeParameters.class)
            .configure(HttpRequestNodeModel::configure)
            .execute(HttpRequestNodeModel::execute))
        .nodeType(NodeFactory.NodeType.Other)
        .keywords("getVoiceStreamingUrl", "POST /v3/voice/realtime");
    
    /**
     * All instances share NODE, so edits belong in the builder chain above.
     */
    public GetVoiceStreamingUrlNodeFactory() {
        super(NODE);
    }
}
