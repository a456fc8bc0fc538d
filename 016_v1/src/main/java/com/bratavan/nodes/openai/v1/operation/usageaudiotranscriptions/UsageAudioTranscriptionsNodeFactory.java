/*
 * Defines a node that sends a GET request to /organization/usage/audio_transcriptions, with one
 * configuration input port, one result table and a configuration output port. The definition is
 * built once into the static NODE and handed to the base factory. Its settings come from
 * UsageAudioTranscriptionsNodeParameters, configure is delegated to HttpRequestNodeModel, and the
 * execute step is built from the HTTP method and path pair.
 */
package com.bratavan.nodes.openai.v1.operation.usageaudiotranscriptions;

import com.bratavan.nodes.openai.v1.HttpRequestNodeModel;
import com.bratavan.nodes.openai.v1.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * Get audio transcriptions usage details for the organization.
 * 
 */
public class UsageAudioTranscriptionsNodeFactory extends DefaultNodeFactory {

    /**
     * Built once at class load and shared by every factory instance; the method and path passed to
     * buildExecute must match the endpoint named in keywords for search to find the right node.
     */
    private static final DefaultNode NODE = DefaultNode.create() //
        .name("Usage Audio Transcriptions") //
        .icon("../../node.png") //
        .shortDescription("Audio transcriptions") //
        .fullDescription("Get audio transcriptions usage details for the organization.\n")
        .ports(ports -> ports.addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
            .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
            .addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
            ConfigPortObject.TYPE))
        .model(model -> model //
            .parametersClass(UsageAudioTranscriptionsNodeParameters.class) //
            .configure(HttpRequestNodeModel::configure) //
            .execute(HttpRequestNodeModel.buildExecute("GET", "/organization/usage/audio_transcriptions"))) //
        .nodeType(NodeFactory.NodeType.Other) //
        .keywords("usage-audio-transcriptions", "GET /organization/usage/audio_transcriptions");

    /**
     * Takes no arguments and passes the shared NODE definition to DefaultNodeFactory.
     */
    public UsageAudioTranscriptionsNodeFactory() {
        super(NODE);
    }
}
