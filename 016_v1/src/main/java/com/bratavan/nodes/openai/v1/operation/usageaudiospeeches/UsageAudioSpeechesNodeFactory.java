/*
 * Registers the audio speeches usage node. One statically built DefaultNode holds its name, icon,
 * texts, ports, parameters class and model, and the public no-argument constructor passes it to
 * DefaultNodeFactory.
 */
package com.bratavan.nodes.openai.v1.operation.usageaudiospeeches;

import com.bratavan.nodes.openai.v1.HttpRequestNodeModel;
import com.bratavan.nodes.openai.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public class UsageAudioSpeechesNodeFactory extends DefaultNodeFactory {

    /**
     * Ports are configuration in, then a result table and a configuration passthrough out.
     * Configure goes to HttpRequestNodeModel::configure, and execute is built from GET and the
     * usage path, with request details taken from UsageAudioSpeechesNodeParameters.
     */
    private static final DefaultNode NODE = DefaultNode
        .create()
        .name("Usage Audio Speeches")
        .icon("../../node.png")
        .shortDescription("Audio speeches")
        .fullDescription("""
            Get audio speeches usage details for the organization.
            """)
        .ports(ports -> ports
            .addInputPort("Configuration Input", "Configuration data.",
                ConfigPortObject.TYPE)
            .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
            .addOutputPort("Configuration Output",
                "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                ConfigPortObject.TYPE))
        .model(model -> model
            .parametersClass(UsageAudioSpeechesNodeParameters.class)
            .configure(HttpRequestNodeModel::configure)
            .execute(HttpRequestNodeModel.buildExecute("GET", "/organization/usage/audio_speeches")))
        .nodeType(NodeFactory.NodeType.Other)
        .keywords("usage-audio-speeches", "GET /organization/usage/audio_speeches");

    /**
     * Every factory instance shares the same NODE description, because it is built once in a
     * static field.
     */
    public UsageAudioSpeechesNodeFactory() {
        super(NODE);
    }
}
